package com.alibaba.ailabs.genisdk.data.event;

import java.util.HashMap;
import java.util.Map;

/**
 * "speech"/"uploadSpeech" event: announces the binary upload of the last utterance (16 kHz 16-bit
 * mono PCM) that follows it.
 */
public class UploadSpeechEventParams extends BaseEventParams {

    @Override
    public String getEventNs() {
        return "speech";
    }

    @Override
    public String getEventName() {
        return "uploadSpeech";
    }

    @Override
    public Map<String, Object> getPayload() {
        Map<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("format", "pcm");
        return payloadMap;
    }

    @Override
    public int getAttachmentCount() {
        return 1;
    }
}
