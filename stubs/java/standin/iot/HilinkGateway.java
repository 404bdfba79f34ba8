package standin.iot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a hilink LAN gateway on this machine: answers the M-SEARCH for its service type
 * with its location, serves its description (friendlyName "hilink", the Device-URL header) and,
 * under that URL, the list and status of its lights and the commands sent to them.
 */
public class HilinkGateway extends LanDevice {

    private final Map<String, JSONObject> devices = new TreeMap<>();
    private final Map<String, String> power = new TreeMap<>();
    /** The JSON of each command received. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    /** Adds a light, off. */
    public synchronized void addDevice(String id) throws JSONException {
        devices.put(id, new JSONObject().put("subDeviceId", id).put("subDeviceType", "light")
                .put("subDeviceBrand", "Example").put("subDevicePlatform", "huawei"));
        power.put(id, "off");
    }

    public synchronized String power(String id) {
        return power.get(id);
    }

    @Override
    protected String onSearch(String search) {
        if (!search.startsWith("M-SEARCH") || !search.contains("ST: urn:zenratra:iotdevice:service")) {
            return null;
        }
        return "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + baseUrl()
                + "/description.xml\r\nST: urn:zenratra:iotdevice:bridge\r\n"
                + "USN: uuid:5a1c0e2e-0000-4000-8000-000000000001::urn:zenratra:iotdevice:bridge\r\n\r\n";
    }

    @Override
    protected synchronized Reply onHttp(String method, String path, String body) {
        try {
            if (method.equals("GET") && path.equals("/description.xml")) {
                Reply r = new Reply(200, "<?xml version=\"1.0\"?><root><device>"
                        + "<deviceType>urn:zenratra:iotdevice:bridge:1</deviceType><friendlyName>hilink</friendlyName>"
                        + "<UDN>uuid:5a1c0e2e-0000-4000-8000-000000000001</UDN></device></root>");
                r.headers.put("Device-URL", baseUrl() + "/dev/");
                return r;
            }
            if (method.equals("POST") && path.equals("/dev/list")) {
                JSONArray list = new JSONArray();
                for (JSONObject d : devices.values()) {
                    list.put(new JSONObject(d.toString()));
                }
                return new Reply(200, list.toString());
            }
            if (method.equals("POST") && path.equals("/dev/status")) {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> d : power.entrySet()) {
                    list.put(new JSONObject().put("subDeviceId", d.getKey()).put("status", new JSONObject()
                            .put("onlinestate", "online").put("powerstate", d.getValue()).toString()));
                }
                return new Reply(200, list.toString());
            }
            if (method.equals("POST") && path.equals("/dev/command") && body.startsWith("content=")) {
                JSONObject cmd = new JSONObject(body.substring("content=".length()));
                String id = cmd.getJSONObject("device").getString("subDeviceId");
                if (!devices.containsKey(id)) {
                    return new Reply(404, "{\"error\":\"no such device\"}");
                }
                commands.add(cmd.toString());
                String name = cmd.getJSONObject("action").optString("name");
                if (name.equals("TurnOn") || name.equals("TurnOff")) {
                    power.put(id, name.equals("TurnOn") ? "on" : "off");
                }
                return new Reply(200, "{\"result\":\"ok\"}");
            }
            return new Reply(404, "{\"error\":\"not found\"}");
        } catch (JSONException e) {
            return new Reply(400, "{\"error\":\"bad request\"}");
        }
    }
}
