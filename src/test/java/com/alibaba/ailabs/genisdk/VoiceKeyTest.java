package com.alibaba.ailabs.genisdk;

import static org.junit.Assert.*;

import android.accessibilityservice.AccessibilityService;
import android.view.KeyEvent;

import com.ailabs.tv.AsrSDK.AppHost;
import com.alibaba.ailabs.genisdk.core.KeyAccessibilityService;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.asr.CloudAsrServer;
import standin.gateway.GatewayStandIn;

/** The voice key through KeyAccessibilityService, as the app starts it, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VoiceKeyTest {
    private static CloudAsrServer asr;
    private GatewayStandIn gateway;
    private KeyAccessibilityService keys;

    @Before
    public void startAgent() throws Exception {
        if (asr == null) {
            asr = CloudAsrServer.start("");
        }
        AppHost.setProperty("persist.sys.geniesdk.asr.port", String.valueOf(asr.getPort()));
        AppHost.setProperty("persist.sys.geniesdk.protocol", "true");
        // The microphone: 16 kHz 16-bit mono samples at the pace of a real one.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = offset; i < offset + size; i++) {
                    data[i] = (byte) (i * 7);
                }
                return size;
            }
        });
        gateway = AgentHost.start();
        keys = AppHost.service(KeyAccessibilityService.class);
        assertNotNull(keys);
    }

    /** The voice key held records; the stand-in's text and the PCM reach the gateway. */
    @Test
    public void voiceKeyQueriesTheGateway() throws Exception {
        asr.answer("play some music");
        long before = asr.pcmBytes.get();
        speak();
        JsonObject text = gateway.awaitEvent("textRecognize", 10000);
        assertNotNull(text);
        assertEquals("play some music", text.getAsJsonObject("payload").get("inputText").getAsString());
        assertNotNull(gateway.awaitEvent("uploadSpeech", 10000));
        await(() -> !gateway.uploads().isEmpty());
        List<byte[]> uploads = gateway.uploads();
        byte[] pcm = uploads.get(uploads.size() - 1);
        assertEquals("01", new String(pcm, 0, 2));
        assertEquals(asr.pcmBytes.get() - before, pcm.length - 2);
        assertTrue(asr.paths.get(asr.paths.size() - 1).startsWith("/cn.asr.rec/aihome?applicationId="));
        assertTrue(asr.headers.get(asr.headers.size() - 1).contains("\"sampleRate\": 16000"));
    }

    /** An empty final text sends nothing to the gateway and times the wake-up out. */
    @Test
    public void emptyFinalTextTimesOut() throws Exception {
        asr.answer("");
        speak();
        await(() -> DeviceController.getInstance().hasMessages(DeviceController.MSG_SPEECH_WAKE_UP_TIMEOUT));
        assertNull(gateway.awaitEvent("textRecognize", 300));
    }

    /** Holds the voice key until the ASR stand-in has had some audio. */
    private void speak() throws Exception {
        long before = asr.pcmBytes.get();
        assertTrue(key(keys, KeyEvent.KEYCODE_SEARCH, KeyEvent.ACTION_DOWN));
        await(() -> asr.pcmBytes.get() > before + 3200);
        assertTrue(key(keys, KeyEvent.KEYCODE_SEARCH, KeyEvent.ACTION_UP));
    }

    /** What the system hands a key-filtering accessibility service. */
    static boolean key(KeyAccessibilityService keys, int keyCode, int action) throws Exception {
        Method onKeyEvent = AccessibilityService.class.getDeclaredMethod("onKeyEvent", KeyEvent.class);
        onKeyEvent.setAccessible(true);
        return (Boolean) onKeyEvent.invoke(keys, new KeyEvent(action, keyCode));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
