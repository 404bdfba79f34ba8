package com.alibaba.ailabs.genisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.ailabs.tv.AsrSDK.AppHost;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telink.crypto.AES;
import com.zenratra.iot.btmesh.LeBluetooth;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import standin.gateway.GatewayStandIn;
import standin.iot.HilinkGateway;
import standin.iot.HueBridge;

/**
 * IoT sub-devices, through the app as it starts: the gateway's subDevice commands reach a Hue bridge and a
 * hilink gateway on this machine, and a Telink light through Robolectric's Bluetooth shadows; the
 * reports come back to the gateway. The IoT core is one per process, so the stand-ins are too, and
 * the Telink test runs first (a Hue search would leave the mesh in its new-device scan).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IotSubDeviceTest {

    /**
     * Static, so the servers outlive each test instance; together with started they are started at
     * most once per JVM.
     */
    private static final HueBridge bridge = new HueBridge();
    private static final HilinkGateway hilink = new HilinkGateway();
    private static boolean started;
    private GatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        if (!started) {
            bridge.start();
            hilink.start();
            started = true;
        }
        // Set on every setUp, before the agent starts, to the local servers' SSDP ports.
        AppHost.setProperty("persist.sys.iot.hue.ssdp.host", "127.0.0.1");
        AppHost.setProperty("persist.sys.iot.hue.ssdp.port", "" + bridge.ssdpPort());
        AppHost.setProperty("persist.sys.iot.hilink.ssdp.host", "127.0.0.1");
        AppHost.setProperty("persist.sys.iot.hilink.ssdp.port", "" + hilink.ssdpPort());
        gateway = AgentHost.start();
        command("wakeup", "{}");
        // await needs a non-null result, so false is mapped to null to keep waiting.
        await(() -> DeviceState.getInstance().getState() == 2 ? true : null);
    }

    @Test
    public void bHueAndHilinkLightsAreFoundBoundAndControlled() throws Exception {
        String uid = "00:17:88:01:00:aa:bb:01-0b";
        String index = bridge.addLight(uid);
        command("subDeviceSearch", "{\"source\":\"app\"}");
        // event matches by substring of the payload JSON, so the uid alone picks this light's
        // report.
        JsonObject report = event("subDeviceReport", uid);
        assertEquals("philips", report.get("subDevicePlatform").getAsString());
        assertEquals("app", report.get("searchSource").getAsString());

        command("subDeviceMatch", "{\"subDeviceId\":\"" + uid + "\",\"match\":true,\"subDevicePlatform\":\"philips\"}");
        JsonObject bind = event("subDeviceBind", uid);
        assertTrue(bind.get("bindSuccess").getAsBoolean());
        String token = bind.getAsJsonObject("subDevice").get("subDeviceToken").getAsString();
        // The expected token is the plain concatenation "12345" + uid + "Example-LCT015-1".
        assertEquals("12345" + uid + "Example-LCT015-1", token);

        command("subDeviceDirective", "{\"philips\":[{\"device\":{\"subDeviceId\":\"" + uid + "\",\"subDeviceToken\":\""
                + token + "\"},\"action\":" + action("TurnOn", "on") + "}]}");
        // The status is a JSON string inside the payload, so its quotes show up escaped in
        // payload.toString(); this Hue status has spaces around the colon, the hilink one below
        // has none.
        JsonObject status = event("subDeviceStatus", "\\\"powerstate\\\" : \\\"on\\\"");
        assertTrue(bridge.state(index).getBoolean("on"));
        // The bridge's first recorded PUT must be this light's state with body { "on" : true };
        // \w+ accepts any username segment.
        assertTrue(bridge.puts.get(0).matches("/api/\\w+/lights/" + index + "/state \\{ \"on\" : true \\}"));
        assertEquals(uid, statuses(status).get(0).getAsJsonObject().get("subDeviceId").getAsString());

        hilink.addDevice("hl-light-1");
        String device = "{\"subDeviceId\":\"hl-light-1\",\"subDeviceToken\":\"tk1\"}";
        String second = "{\"subDeviceId\":\"00:17:88:01:00:aa:bb:02-0b\",\"subDeviceToken\":\"tk2\"}";
        // Binds one huawei and one philips device by list, without a search.
        command("subDeviceListResponse", "{\"subDevices\":{\"huawei\":[" + device + "],\"philips\":[" + second + "]}}");
        // The status that names the second philips id must carry two entries.
        assertEquals(2, statuses(event("subDeviceStatus", "aa:bb:02")).size());
        event("subDeviceStatus", "hl-light-1");
        command("subDeviceDirective", "{\"huawei\":[{\"device\":" + device + ",\"action\":" + action("TurnOn", "on") + "}]}");
        // The status after the directive must name the hilink device with power on and list only
        // that one device.
        status = event("subDeviceStatus", "hl-light-1", "powerstate\\\":\\\"on");
        assertEquals(1, statuses(status).size());
        assertEquals("on", hilink.power("hl-light-1"));
    }

    @Test
    public void aTelinkLightLogsInAndGetsAnEncryptedCommand() throws Exception {
        // The Telink id is "Telink-" plus the MAC; its token is the MAC plus "-01".
        String mac = "A4:C1:38:00:00:01";
        String id = "Telink-" + mac;
        // Both the name and the password come from the MD5 of "12345" zero-padded to 16 bytes: the
        // name is "AI" followed by MD5 bytes 0 to 11, and copyOfRange(md5, 12, 28) gives MD5 bytes
        // 12 to 15 followed by 12 zero bytes.
        byte[] md5 = DigestUtils.md5(Arrays.copyOf("12345".getBytes(), 16));
        byte[] name = Arrays.copyOf("AI".getBytes(), 16);
        System.arraycopy(md5, 0, name, 2, 12);
        Light light = new Light(name, Arrays.copyOfRange(md5, 12, 28));
        Context app = RuntimeEnvironment.getApplication();
        command("subDeviceListResponse", "{\"subDevices\":{\"telink\":[{\"subDeviceId\":\"" + id
                + "\",\"subDeviceToken\":\"" + mac + "-01\"}]}}");
        // the IoT part binds the control service and asks for the bound devices
        assertTrue(event("subDeviceList").entrySet().isEmpty());

        // the light advertises its mesh name and address 1; the app connects and logs in
        BluetoothAdapter adapter = LeBluetooth.getInstance(app).getAdapter(app);
        // Waits until the app has registered a scan callback with the shadowed LE scanner.
        ScanCallback scan = await(() -> shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().stream().findFirst().orElse(null));
        // Starts with a complete-local-name field (length 17 = 1 type byte + 16 name bytes)
        // holding the mesh name, followed by manufacturer-specific fields.
        byte[] record = concat(concat(new byte[]{17, 0x09}, name), new byte[]{3, (byte) 0xFF, 0x11, 0x02,
                14, (byte) 0xFF, 0x11, 0x02, 0x01, 0x00, 0, 0, 0, 0, 0x01, 0x00, 0x00, 0x01, 0x00});
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // Delivers the advertisement straight to the app's callback, with RSSI -40.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, ScanRecord.parseFromBytes(record), -40, 0));
        // The scan result leads the app to open a GATT connection; this waits for it.
        BluetoothGatt gatt = await(() -> shadowOf(device).getBluetoothGatts().stream().findFirst().orElse(null));
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(light.service);
        shadowGatt.allowCharacteristicNotification(light.notify);
        // Services and notification must be set up before the connection is reported, as discovery
        // follows it.
        shadowGatt.notifyConnection(mac);
        // Completes once the pair characteristic's override has stored a session key, i.e. the
        // login went through.
        await(() -> light.sessionKey);

        command("subDeviceDirective", "{\"telink\":[{\"device\":{\"subDeviceId\":\"" + id + "\",\"subDeviceToken\":\""
                + mac + "-01\"},\"action\":" + action("TurnOn", "on") + "}]}");
        // Cloned so later writes to the characteristic cannot change the packet being checked.
        byte[] packet = await(() -> light.command.getValue() == null ? null : light.command.getValue().clone());
        // The IV uses fixed bytes plus the packet's first three bytes; two zero bytes are
        // prepended before decryption.
        byte[] iv = {0x01, 0x00, 0x00, 0x38, 0x01, packet[0], packet[1], packet[2]};
        byte[] clear = AES.decrypt(light.sessionKey, iv, concat(new byte[2], packet));
        // A null result is reported as a failed MIC check.
        assertNotNull("MIC of the command packet", clear);
        // Offsets count past the two prepended bytes, hence 2 + 7 and 2 + 10.
        assertEquals((byte) 0xD0, clear[2 + 7]);
        assertEquals(1, clear[2 + 10]);

        // the light reports address 1 online at brightness 80: a status with its id goes up
        byte[] note = {0x10, 0x00, 0x00, 0x01, 0x00, 0, 0, (byte) 0xDC, 0x11, 0x02, 0x01, 0x01, 80, 0, 0, 0, 0, 0, 0, 0};
        // The IV repeats note bytes 0 to 4; bytes 0 and 1 are sent in clear and bytes 2 to 19, 18
        // in all, are encrypted.
        byte[] ivs = {0x01, 0x00, 0x00, note[0], note[1], note[2], note[3], note[4]};
        light.notify.setValue(concat(Arrays.copyOf(note, 2), AES.encrypt(light.sessionKey, ivs, Arrays.copyOfRange(note, 2, 20))));
        // The notification is delivered by calling the app's GATT callback directly.
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, light.notify);
        JsonObject status = event("subDeviceStatus", id);
        // The brightness 80 must appear as a quoted value in the status string.
        assertTrue(statuses(status).get(0).getAsJsonObject().get("status").getAsString().contains("\"80\""));
    }

    /** A Telink light's GATT service: answers the login on PAIR and keeps the session key. */
    private static final class Light {
        /**
         * Service and characteristic UUIDs differ only in their last digit: 0 service, 1 notify, 2
         * command, 4 pair.
         */
        static final String BASE = "00010203-0405-0607-0809-0a0b0c0d191";
        final BluetoothGattService service = new BluetoothGattService(UUID.fromString(BASE + "0"), 0);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(BASE + "1"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        final BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(UUID.fromString(BASE + "2"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        /**
         * Volatile because it is written inside setValue while the app writes the pair
         * characteristic and read by the test's polling.
         */
        volatile byte[] sessionKey;

        /**
         * The login key is name XOR password, byte by byte over 16 bytes.
         */
        Light(byte[] name, byte[] password) {
            byte[] np = new byte[16];
            for (int i = 0; i < 16; i++) {
                np[i] = (byte) (name[i] ^ password[i]);
            }
            // Fixed 8-byte random that the light sends in its reply and mixes into the session
            // key.
            byte[] rand = {1, 2, 3, 4, 5, 6, 7, 8};
            service.addCharacteristic(notify);
            service.addCharacteristic(command);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BASE + "4"),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0) {
                @Override
                public boolean setValue(byte[] v) {
                    // Only a 17-byte write starting with 0x0C counts as a login; any other value
                    // is stored unchanged.
                    if (v == null || v.length != 17 || v[0] != 0x0C) {
                        return super.setValue(v);
                    }
                    try {
                        // The reply is 0x0D, the 8 random bytes, then ciphertext bytes 15 down to
                        // 8, so the last 8 bytes of e in reverse order.
                        byte[] e = AES.encrypt(Arrays.copyOf(rand, 16), np);
                        byte[] reply = new byte[17];
                        reply[0] = 0x0D;
                        System.arraycopy(rand, 0, reply, 1, 8);
                        for (int i = 0; i < 8; i++) {
                            reply[9 + i] = e[15 - i];
                        }
                        // Session key: the reversed AES of the app's 8 random bytes (written bytes
                        // 1 to 8) followed by the light's 8, keyed with np.
                        byte[] k = reverse(AES.encrypt(np, concat(Arrays.copyOfRange(v, 1, 9), rand)));
                        super.setValue(reply);
                        // Published after the reply is stored, so once await sees the key the
                        // reply is already readable.
                        sessionKey = k;
                        return true;
                    } catch (Exception ex) {
                        // setValue cannot throw checked exceptions, so they are wrapped.
                        throw new IllegalStateException(ex);
                    }
                }
            });
        }
    }

    private static byte[] reverse(byte[] a) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[a.length - 1 - i];
        }
        return r;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Every directive here sets the powerstate attribute under the same namespace.
     */
    private static String action(String name, String value) {
        return "{\"namespace\":\"ZenraTra.Iot.Device.Control\",\"name\":\"" + name
                + "\",\"attribute\":\"powerstate\",\"value\":\"" + value + "\"}";
    }

    /**
     * IoT commands go in the device namespace with a null request id.
     */
    private void command(String name, String payload) {
        gateway.sendCommand(GatewayStandIn.command("device", name, null, JsonParser.parseString(payload).getAsJsonObject()).toString());
    }

    private static com.google.gson.JsonArray statuses(JsonObject status) {
        return status.getAsJsonArray("subDeviceStatuses");
    }

    /** The payload of the next event of this name that holds all texts. */
    private JsonObject event(String name, String... texts) throws Exception {
        return await(() -> {
            // A zero timeout drains only events already queued; events missing a text are
            // discarded and cannot match a later call.
            for (JsonObject e; (e = gateway.awaitEvent(name, 0)) != null; ) {
                JsonObject payload = e.getAsJsonObject("payload");
                if (Arrays.stream(texts).allMatch(payload.toString()::contains)) {
                    return payload;
                }
            }
            return null;
        });
    }

    /** Runs the app until the value is there (30 s at most). */
    private static <T> T await(Callable<T> value) throws Exception {
        // One-element array so the lambda can hand the last value out of runUntil.
        Object[] v = new Object[1];
        assertTrue("timed out", AppHost.runUntil(30000, () -> {
            try {
                // Stores the value and stops waiting as soon as it is non-null.
                return (v[0] = value.call()) != null;
            } catch (Exception e) {
                // The condition cannot throw checked exceptions, so the Callable's are wrapped.
                throw new IllegalStateException(e);
            }
        }));
        @SuppressWarnings("unchecked") T t = (T) v[0];
        return t;
    }
}
