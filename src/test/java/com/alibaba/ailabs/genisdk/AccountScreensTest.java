/*
 * Drives the account screens end to end against a local SignInServer and the gateway from
 * AgentHost. A gateway command opens the QR sign-in screen; the test decodes the code on screen,
 * requests its URL as a phone would, and then checks that a token the server issued reaches the
 * gateway in memberDeviceActive and that the replies close the screen and, after logout, restore a
 * guest token. The second test serves its own answers from a JDK HttpServer. Both tests advance
 * the app only through AppHost.runUntil, and send wraps every command for GatewayStandIn.
 */
package com.alibaba.ailabs.genisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.HandlerThread;
import android.widget.ImageView;

import com.ailabs.tv.AsrSDK.AppHost;
import com.alibaba.ailabs.genisdk.account.QrLoginActivity;
import com.alibaba.ailabs.genisdk.account.QrLogoutActivity;
import com.alibaba.ailabs.genisdk.config.Config;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import standin.gateway.GatewayStandIn;
import standin.http.SignInServer;

/**
 * guestNoAccess opens the QR sign-in screen; the phone's sign-in reaches the gateway and
 * memberDeviceActiveResp closes the screen; logout sends memberLogout and memberLogoutResp makes
 * the device a guest again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private final SignInServer server = new SignInServer(0, null);
    private GatewayStandIn gateway;

    public AccountScreensTest() throws Exception {
    }

    @After
    public void stop() {
        // Runs after each test, so each test gets its own server instance.
        server.stop();
    }

    @Test
    public void signInAndOut() throws Exception {
        gateway = AgentHost.start();
        AgentHost.wakeUp(gateway);
        // Set before guestNoAccess is sent, so the sign-in screen contacts this server.
        AppHost.setProperty("debug.account.server", server.getBase());

        send("guestNoAccess", "{}");
        // the host starts the activity that its link resolves to
        assertTrue(AppHost.runUntil(5000, () -> AppHost.activity(QrLoginActivity.class) != null));
        // get() returns the activity instance held by its controller.
        QrLoginActivity login = AppHost.activity(QrLoginActivity.class).get();

        ImageView qr = login.findViewById(R.id.qrcode_view);
        // The screen fills the image some time after it opens, so the test waits until it holds a
        // bitmap.
        assertTrue(AppHost.runUntil(5000, () -> qr.getDrawable() instanceof BitmapDrawable));
        // 100 s on, the screen fetches a new code; the one shown stays drawable until it is replaced
        Bitmap first = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        shadowOf(qrWorker().getLooper()).idle();
        assertFalse(first.isRecycled());
        // Compares object identity, so the wait ends only once a different bitmap has replaced the
        // first.
        assertTrue(AppHost.runUntil(5000, () -> ((BitmapDrawable) qr.getDrawable()).getBitmap() != first));
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels needs one int per pixel, e.g. 300 by 300 pixels gives 90000 entries, which
        // zxing then binarizes and reads as a QR code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // Requesting the decoded URL plays the phone's part of the sign-in; the server must answer
        // 200.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // the sign-in screen polls on its own looper, which runs on the app's clock
        assertTrue(AppHost.runUntil(10000, () -> server.getIssuedTokens().stream()
                .anyMatch(t -> !t.isEmpty() && gateway.events().toString().contains(t))));
        // A wait of 0 is enough because the runUntil above has already seen the token among the
        // gateway's events.
        JsonObject active = gateway.awaitEvent("memberDeviceActive", 0);
        assertNotNull(active);
        assertTrue(server.getIssuedTokens().contains(active.getAsJsonObject("payload").get("userToken").getAsString()));
        // The member token given here is the value the logout part later checks is no longer in
        // use.
        send("memberDeviceActiveResp", "{\"success\":true,\"data\":{\"accessToken\":\"member-token\"}}");
        assertTrue(AppHost.runUntil(5000, login::isFinishing));
        assertFalse(bitmap.isRecycled()); // shown until the screen is gone

        // Built directly rather than through AppHost, since nothing in the app asks for this
        // screen.
        QrLogoutActivity logout = Robolectric.setupActivity(QrLogoutActivity.class);
        logout.findViewById(R.id.logout_button).performClick();
        assertNotNull(gateway.awaitEvent("memberLogout", 10000));
        send("memberLogoutResp", "{\"success\":true}");
        assertNotNull(gateway.awaitEvent("guestDeviceActive", 10000));
        // The access token is null until a new one arrives, and it must differ from the member
        // token.
        assertTrue(AppHost.runUntil(5000, () -> Config.getInstance().getParamConfig().getAccessToken() != null));
        assertNotEquals("member-token", Config.getInstance().getParamConfig().getAccessToken());
    }

    /** An empty or malformed answer to the sign-in check is asked again, and the sign-in goes on. */
    @Test
    public void badCheckAnswersArePolledAgain() throws Exception {
        // Check.do gets these answers in order: an empty body, plain text that is not JSON, and
        // then the token t1.
        Queue<String> answers = new ConcurrentLinkedQueue<>(Arrays.asList("", "busy, try later",
                "{\"code\":\"10006\",\"token\":\"t1\"}"));
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        HttpServer check = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        check.createContext("/", ex -> {
            // poll takes answers while more than one is left and peek then repeats the last, so
            // calls 1 and 2 get the bad answers and call 3 and every later call get t1; other
            // paths always get the lgToken and url reply.
            byte[] body = (ex.getRequestURI().getPath().endsWith("Check.do")
                    ? answers.size() > 1 ? answers.poll() : answers.peek()
                    : "{\"lgToken\":\"l1\",\"url\":\"http://127.0.0.1/l1\"}").getBytes(StandardCharsets.UTF_8);
            // In HttpServer a length of -1 sends no body, whereas 0 would mean a chunked body of
            // any length.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        check.start();
        try {
            gateway = AgentHost.start();
            AgentHost.wakeUp(gateway);
            AppHost.setProperty("debug.account.server", "http://127.0.0.1:" + check.getAddress().getPort());
            send("guestNoAccess", "{}");
            // Succeeds only if the app keeps polling past both bad answers until t1 reaches the
            // gateway.
            assertTrue(AppHost.runUntil(10000, () -> gateway.events().toString().contains("\"userToken\":\"t1\"")));
            assertEquals("t1", gateway.awaitEvent("memberDeviceActive", 0).getAsJsonObject("payload").get("userToken").getAsString());
        } finally {
            // Runs even when an assertion fails, so the server's port is released with no delay.
            check.stop(0);
        }
    }

    /** The sign-in screen's worker thread. */
    private static HandlerThread qrWorker() {
        // Finds the worker by its thread name; the cast fails if a thread with that name is not a
        // HandlerThread.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("qrcode-login")) {
                return (HandlerThread) t;
            }
        }
        throw new AssertionError("no sign-in worker");
    }

    /**
     * The payload must parse as a JSON object, otherwise getAsJsonObject throws; it is sent with
     * "system" as the command's first argument.
     */
    private void send(String name, String payload) {
        gateway.sendCommand(GatewayStandIn.command("system", name, null,
                JsonParser.parseString(payload).getAsJsonObject()).toString());
    }
}
