package com.alibaba.ailabs.genisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.ailabs.genisdk.test.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.GatewayStandIn;

/** A button of the test screen sends its phrase to the gateway as recognised speech. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    @Test
    public void buttonPhraseReachesGateway() throws Exception {
        GatewayStandIn gateway = AgentHost.start();
        AgentHost.wakeUp(gateway);
        MainActivity screen = Robolectric.setupActivity(MainActivity.class);

        screen.findViewById(R.id.next).performClick();
        JsonObject event = gateway.awaitEvent("textRecognize", 10000);
        assertNotNull(event);
        assertEquals("下一首", event.getAsJsonObject("payload").get("inputText").getAsString());
    }
}
