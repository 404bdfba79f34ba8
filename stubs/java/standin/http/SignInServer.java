/*
 * Stand-in for the cloud web services the agent reaches over HTTP, on 127.0.0.1 (port 0 = any
 * free one): the QR sign-in service, the avatar service and the download host of self-update.
 * - POST /qrcodelogin/generateQRCode4Login.do: a new login token and the short URL to put in the
 *   QR code, {"lgToken","url"}.
 * - GET <short URL> (what the phone opens after scanning): signs the token in.
 * - POST /qrcodelogin/qrcodeLoginCheck.do?lgToken=: {"code":"10000"} while waiting, then
 *   {"code":"10006","token"} once signed in, {"code":"10004"} for an unknown token.
 * - GET /wangwang/headshow.htm?longId=: a PNG avatar, a colour taken from the user id.
 * - GET /download/<name>: the file <name> of the download directory.
 */
package standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SignInServer implements HttpHandler {
    private final HttpServer mServer;
    private final File mDownloadDir;
    /** login token -> session token once signed in, "" while waiting */
    private final Map<String, String> mLogins = new ConcurrentHashMap<>();

    public SignInServer(int port, File downloadDir) throws IOException {
        mDownloadDir = downloadDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /** scheme://host:port of this server, the value for the agent's server settings. */
    public String getBase() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The session tokens handed out so far. */
    public java.util.Collection<String> getIssuedTokens() {
        return mLogins.values();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        try {
            if (path.equals("/qrcodelogin/generateQRCode4Login.do")) {
                String lgToken = UUID.randomUUID().toString().replace("-", "");
                mLogins.put(lgToken, "");
                reply(ex, 200, "application/json", ("{\"lgToken\":\"" + lgToken + "\",\"url\":\""
                        + getBase() + "/qrcodelogin/scan?lgToken=" + lgToken + "\"}").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/qrcodelogin/scan")) {
                String lgToken = param(query, "lgToken");
                if (lgToken == null || !mLogins.containsKey(lgToken)) {
                    reply(ex, 404, "text/plain", "unknown code".getBytes(StandardCharsets.UTF_8));
                } else {
                    mLogins.put(lgToken, UUID.randomUUID().toString());
                    reply(ex, 200, "text/plain", "signed in".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/qrcodelogin/qrcodeLoginCheck.do")) {
                String token = mLogins.get(String.valueOf(param(query, "lgToken")));
                String body = token == null ? "{\"code\":\"10004\"}"
                        : token.isEmpty() ? "{\"code\":\"10000\"}"
                        : "{\"code\":\"10006\",\"token\":\"" + token + "\"}";
                reply(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/wangwang/headshow.htm")) {
                reply(ex, 200, "image/png", png(String.valueOf(param(query, "longId")).hashCode() | 0x404040));
            } else if (path.startsWith("/download/")) {
                File file = new File(mDownloadDir, path.substring("/download/".length()));
                if (mDownloadDir != null && file.isFile() && file.getParentFile().equals(mDownloadDir)) {
                    reply(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static String param(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals(name)) {
                return URLDecoder.decode(kv.substring(eq + 1), "GBK");
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x64 PNG of one RGB colour. */
    private static byte[] png(int rgb) throws IOException {
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
