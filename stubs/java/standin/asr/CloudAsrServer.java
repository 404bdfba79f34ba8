/*
 * Stand-in for the cloud ASR WebSocket service that CloudASREngineBridge streams the microphone
 * to. It recognises nothing: it takes the request header and the 16 kHz PCM frames, and after the
 * empty end frame answers with the text it was last given, first as interim text
 * (result.eof 0, var) and then as the final result (result.eof 1, rec). Listens on 127.0.0.1.
 */
package standin.asr;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class CloudAsrServer extends WebSocketServer {
    private volatile String text;
    private final CountDownLatch started = new CountDownLatch(1);
    /** Request paths with their query, as the device opened them. */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    /** Request headers (text frames). */
    public final List<String> headers = new CopyOnWriteArrayList<>();
    /** PCM bytes received over all utterances. */
    public final AtomicLong pcmBytes = new AtomicLong();

    /** The text the next utterances are "recognised" as; empty gives an empty final result. */
    public void answer(String text) {
        this.text = text;
    }

    /** Starts the server on an ephemeral port of 127.0.0.1; getPort() then names it. */
    public static CloudAsrServer start(String text) throws InterruptedException {
        CloudAsrServer server = new CloudAsrServer(text);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("ASR stand-in did not start");
        }
        return server;
    }

    private CloudAsrServer(String text) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.text = text;
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        paths.add(handshake.getResourceDescriptor());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        headers.add(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        if (frame.remaining() > 0) {
            pcmBytes.addAndGet(frame.remaining());
            return;
        }
        // The empty frame ends the utterance.
        String answer = text;
        if (!answer.isEmpty()) {
            conn.send(result(0, "var", answer));
        }
        conn.send(result(1, "rec", answer));
    }

    private static String result(int eof, String key, String value) {
        JsonObject result = new JsonObject();
        result.addProperty("eof", eof);
        result.addProperty(key, value);
        JsonObject message = new JsonObject();
        message.add("result", result);
        return message.toString();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
