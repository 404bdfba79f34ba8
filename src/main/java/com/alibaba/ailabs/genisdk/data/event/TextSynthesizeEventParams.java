/*
 * Builds the "speech"/"textSynthesize" event from the caller's input text and an expectSpeech
 * flag. expectSpeech has no setter in this class and starts as false.
 */
package com.alibaba.ailabs.genisdk.data.event;

import java.util.HashMap;
import java.util.Map;

public class TextSynthesizeEventParams extends BaseEventParams{
    private String inputText;
    private boolean expectSpeech;

    @Override
    public String getEventNs() {
        return "speech";
    }

    @Override
    public String getEventName() {
        return "textSynthesize";
    }

    @Override
    public Map<String, Object> getPayload() {
        Map<String,Object> payloadMap = new HashMap<>();
        payloadMap.put("inputText",inputText);
        payloadMap.put("expectSpeech",expectSpeech);
        return payloadMap;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

}
