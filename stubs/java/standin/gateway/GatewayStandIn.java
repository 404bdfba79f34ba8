/*
 * Stand-in for the cloud gateway that the agent (com.alibaba.ailabs.genisdk GatewayBridge) keeps a
 * WebSocket link to. A Java-WebSocket server on 127.0.0.1 (port 0 = ephemeral). It accepts only the
 * signed URL /ws/<bizType>/<bizGroup>?requestId=&timestamp=&digest= (HMAC-SHA256 of
 * "bizType_bizGroup_requestId_timestamp" keyed with the device secret), records every event the
 * device sends (text frames) and every binary upload, gives a device that activates as guest
 * (guestDeviceActive) a new uuid and access token, and sends the device the command JSON and
 * binary attachments it is handed. It understands nothing else of the device's requests.
 */
package standin.gateway;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GatewayStandIn extends WebSocketServer {
    private final String bizType;
    private final String bizGroup;
    private final String secret;
    private final CountDownLatch started = new CountDownLatch(1);
    private final List<JsonObject> events = new ArrayList<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private final Map<String, Integer> taken = new HashMap<>();
    private volatile Consumer<String> eventListener;

    public GatewayStandIn(String bizType, String bizGroup, String secret) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.bizType = bizType;
        this.bizGroup = bizGroup;
        this.secret = secret;
        setReuseAddr(true);
    }

    /** Starts the server and returns its port. */
    public int startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("gateway stand-in did not start");
        }
        return getPort();
    }

    /** Called with the text of each event the device sends. */
    public void setEventListener(Consumer<String> listener) {
        eventListener = listener;
    }

    /** The command JSON (one gateway command) to the connected device. */
    public void sendCommand(String json) {
        broadcast(json);
    }

    /** A binary attachment (e.g. the audio of voiceBroadcast) to the connected device. */
    public void sendAttachment(byte[] data) {
        broadcast(data);
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<byte[]> uploads() {
        return new ArrayList<>(uploads);
    }

    /**
     * Waits for the next event of this name that no earlier call returned; null on timeout.
     */
    public synchronized JsonObject awaitEvent(String eventName, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            int from = taken.getOrDefault(eventName, 0);
            for (int i = from; i < events.size(); i++) {
                JsonObject e = events.get(i);
                if (eventName.equals(string(e, "eventName"))) {
                    taken.put(eventName, i + 1);
                    return e;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Waits until the device has an open link. */
    public boolean awaitConnection(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (connections().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
            ClientHandshake request) throws InvalidDataException {
        URI uri = URI.create(request.getResourceDescriptor());
        Map<String, String> query = new HashMap<>();
        for (String pair : (uri.getRawQuery() == null ? "" : uri.getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        String expected = hmacSha256(bizType + "_" + bizGroup + "_" + query.get("requestId") + "_"
                + query.get("timestamp"), secret);
        if (!("/ws/" + bizType + "/" + bizGroup).equals(uri.getPath()) || !expected.equals(query.get("digest"))) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "bad gateway URL or digest");
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject event = JsonParser.parseString(message).getAsJsonObject();
        synchronized (this) {
            events.add(event);
            notifyAll();
        }
        Consumer<String> listener = eventListener;
        if (listener != null) {
            listener.accept(message);
        }
        if ("guestDeviceActive".equals(string(event, "eventName"))) {
            JsonObject data = new JsonObject();
            data.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("accessToken", UUID.randomUUID().toString().replace("-", ""));
            JsonObject payload = new JsonObject();
            payload.addProperty("success", true);
            payload.add("data", data);
            conn.send(command("system", "guestDeviceActiveResp", string(event, "requestId"), payload).toString());
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] data = new byte[message.remaining()];
        message.get(data);
        synchronized (this) {
            uploads.add(data);
            notifyAll();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** A gateway command in the wire format the device parses. */
    public static JsonObject command(String domain, String name, String requestId, JsonObject payload) {
        JsonObject command = new JsonObject();
        command.addProperty("commandDomain", domain);
        command.addProperty("commandName", name);
        command.addProperty("commandId", UUID.randomUUID().toString().replace("-", ""));
        command.addProperty("commandType", requestId == null ? "push" : "response");
        command.addProperty("requestId", requestId == null ? UUID.randomUUID().toString().replace("-", "") : requestId);
        command.addProperty("isLast", true);
        command.addProperty("attachmentCount", 0);
        command.add("payload", payload);
        return command;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha256(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
