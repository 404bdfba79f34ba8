package standin.iot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the LAN device stand-ins: a UDP socket that answers SSDP searches and a plain HTTP/1.1
 * server (header names are sent as given), both on 127.0.0.1 ephemeral ports.
 */
public abstract class LanDevice {

    /** An HTTP reply: status, extra headers and body. */
    protected static final class Reply {
        final int code;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private DatagramSocket udp;
    private ServerSocket http;

    /** The SSDP answer to a search datagram, or null to stay silent. */
    protected abstract String onSearch(String search);

    protected abstract Reply onHttp(String method, String path, String body);

    public void start() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(lo, 0));
        http = new ServerSocket(0, 50, lo);
        thread("ssdp", this::udpLoop);
        thread("http", this::httpLoop);
    }

    public int ssdpPort() {
        return udp.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getLocalPort();
    }

    public void close() throws IOException {
        udp.close();
        http.close();
    }

    private void thread(String name, Runnable r) {
        Thread t = new Thread(r, getClass().getSimpleName() + "-" + name);
        t.setDaemon(true);
        t.start();
    }

    private void udpLoop() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String answer = onSearch(new String(p.getData(), 0, p.getLength(), "UTF-8"));
                if (answer != null) {
                    byte[] b = answer.getBytes("UTF-8");
                    udp.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void httpLoop() {
        while (!http.isClosed()) {
            // Connections are served one at a time on this thread, and each connection carries one
            // request before it is closed.
            try (Socket s = http.accept()) {
                serve(s);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void serve(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        String[] request = line(in).split(" ");
        int length = 0;
        // The body length comes only from Content-Length, so a chunked request body is read as
        // empty, unlike an HTTP/1.1 server, which must accept chunked transfer coding.
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            if (h.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(h.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        for (int n = 0; n < length; ) {
            int r = in.read(body, n, length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        Reply reply = onHttp(request[0], request[1], new String(body, "UTF-8"));
        byte[] out = reply.body.getBytes("UTF-8");
        StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.code + (reply.code == 200 ? " OK" : " Error") + "\r\n");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(out.length).append("\r\nConnection: close\r\n\r\n");
        OutputStream os = s.getOutputStream();
        os.write(head.toString().getBytes("UTF-8"));
        os.write(out);
        os.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString("UTF-8");
    }
}
