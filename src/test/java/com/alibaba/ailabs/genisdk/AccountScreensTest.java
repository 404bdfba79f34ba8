package com.alibaba.ailabs.genisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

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
        server.stop();
    }

    @Test
    public void signInAndOut() throws Exception {
        gateway = AgentHost.start();
        AgentHost.wakeUp(gateway);
        AppHost.setProperty("debug.account.server", server.getBase());

        send("guestNoAccess", "{}");
        // the host starts the activity that its link resolves to
        assertTrue(AppHost.runUntil(5000, () -> AppHost.activity(QrLoginActivity.class) != null));
        QrLoginActivity login = AppHost.activity(QrLoginActivity.class).get();

        ImageView qr = login.findViewById(R.id.qrcode_view);
        assertTrue(AppHost.runUntil(5000, () -> qr.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // the sign-in screen polls on its own looper, which runs on the app's clock
        assertTrue(AppHost.runUntil(10000, () -> gateway.events().toString().contains("memberDeviceActive")));
        JsonObject active = gateway.awaitEvent("memberDeviceActive", 0);
        assertNotNull(active);
        assertTrue(server.getIssuedTokens().contains(active.getAsJsonObject("payload").get("userToken").getAsString()));
        send("memberDeviceActiveResp", "{\"success\":true,\"data\":{\"accessToken\":\"member-token\"}}");
        assertTrue(AppHost.runUntil(5000, login::isFinishing));

        QrLogoutActivity logout = Robolectric.setupActivity(QrLogoutActivity.class);
        logout.findViewById(R.id.logout_button).performClick();
        assertNotNull(gateway.awaitEvent("memberLogout", 10000));
        send("memberLogoutResp", "{\"success\":true}");
        assertNotNull(gateway.awaitEvent("guestDeviceActive", 10000));
        assertTrue(AppHost.runUntil(5000, () -> Config.getInstance().getParamConfig().getAccessToken() != null));
        assertNotEquals("member-token", Config.getInstance().getParamConfig().getAccessToken());
    }

    private void send(String name, String payload) {
        gateway.sendCommand(GatewayStandIn.command("system", name, null,
                JsonParser.parseString(payload).getAsJsonObject()).toString());
    }
}
