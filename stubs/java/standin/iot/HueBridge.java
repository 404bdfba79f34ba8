package standin.iot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Hue bridge on this machine: answers SSDP searches with its location and bridge
 * id, registers users (POST /api), lists its lights (GET /api/USER/lights) and sets their state
 * (PUT /api/USER/lights/N/state), with the bridge's error replies for unknown users and lights.
 */
public class HueBridge extends LanDevice {

    private final Set<String> users = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> lights = new TreeMap<>();
    /** Each PUT received, as "path body". */
    public final List<String> puts = new CopyOnWriteArrayList<>();

    /** Adds a colour light, off, and returns its index. */
    public synchronized String addLight(String uniqueId) throws JSONException {
        String index = String.valueOf(lights.size() + 1);
        JSONObject state = new JSONObject().put("on", false).put("bri", 254).put("ct", 366)
                .put("xy", new JSONArray("[0.4573,0.41]")).put("colormode", "ct").put("reachable", true);
        lights.put(index, new JSONObject().put("state", state).put("type", "Extended color light")
                .put("name", "Light " + index).put("modelid", "LCT015").put("manufacturername", "Example")
                .put("productid", "Example-LCT015-1").put("uniqueid", uniqueId));
        return index;
    }

    public synchronized JSONObject state(String index) {
        return lights.get(index).optJSONObject("state");
    }

    @Override
    protected String onSearch(String search) {
        String st = header(search, "ST");
        if (!search.startsWith("M-SEARCH") || !("ssdp:all".equals(st) || "upnp:rootdevice".equals(st))) {
            return null;
        }
        return "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=100\r\nEXT:\r\nLOCATION: " + baseUrl()
                + "/description.xml\r\nSERVER: Linux/3.14.0 UPnP/1.0 IpBridge/1.26.0\r\n"
                + "hue-bridgeid: 001788FFFE000001\r\nST: upnp:rootdevice\r\n"
                + "USN: uuid:2f402f80-da50-11e1-9b23-001788000001::upnp:rootdevice\r\n\r\n";
    }

    @Override
    protected synchronized Reply onHttp(String method, String path, String body) {
        try {
            String[] p = path.split("/");
            // Any POST /api with a non-empty devicetype registers a user at once, unlike a real
            // bridge, which answers with an error of type 101 ("link button not pressed") until
            // its link button has been pressed.
            if (method.equals("POST") && path.equals("/api")) {
                if (new JSONObject(body).optString("devicetype").isEmpty()) {
                    return error(5, "/", "invalid/missing parameters in body");
                }
                byte[] b = new byte[20];
                new SecureRandom().nextBytes(b);
                StringBuilder user = new StringBuilder();
                for (byte x : b) {
                    user.append(String.format("%02x", x & 0xFF));
                }
                users.add(user.toString());
                return ok(new JSONArray().put(new JSONObject().put("success",
                        new JSONObject().put("username", user.toString()))).toString());
            }
            if (p.length < 4 || !p[1].equals("api") || !p[3].equals("lights")) {
                return error(4, path, "method, " + method + ", not available for resource, " + path);
            }
            if (!users.contains(p[2])) {
                return error(1, "/" + p[3], "unauthorized user");
            }
            // Only the whole list is served: GET /api/USER/lights/N for a single light falls
            // through to the error of type 4, whereas a real bridge returns that light's object.
            if (method.equals("GET") && p.length == 4) {
                JSONObject all = new JSONObject();
                for (Map.Entry<String, JSONObject> l : lights.entrySet()) {
                    all.put(l.getKey(), l.getValue());
                }
                return ok(all.toString());
            }
            if (method.equals("PUT") && p.length == 6 && p[5].equals("state")) {
                String address = "/lights/" + p[4] + "/state";
                if (!lights.containsKey(p[4])) {
                    return error(3, address, "resource, " + address + ", not available");
                }
                puts.add(path + " " + body);
                JSONObject state = state(p[4]);
                JSONObject change = new JSONObject(body);
                JSONArray result = new JSONArray();
                for (Iterator<String> it = change.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // Values are stored exactly as sent, with no type or range check, unlike a
                    // real bridge, which rejects an invalid value such as a bri above 254 with an
                    // error of type 7 and leaves that attribute unchanged.
                    state.put(key, change.get(key));
                    if (key.equals("xy") || key.equals("ct")) {
                        state.put("colormode", key);
                    }
                    result.put(new JSONObject().put("success", new JSONObject().put(address + "/" + key, change.get(key))));
                }
                return ok(result.toString());
            }
            return error(4, path, "method, " + method + ", not available for resource, " + path);
        } catch (JSONException e) {
            return error(2, "/", "body contains invalid json");
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static Reply ok(String body) {
        return new Reply(200, body);
    }

    private static Reply error(int type, String address, String description) {
        try {
            return new Reply(200, new JSONArray().put(new JSONObject().put("error", new JSONObject()
                    .put("type", type).put("address", address).put("description", description))).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
