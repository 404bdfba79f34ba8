/*
 * Finds the bridge, gets a username from it, lists its lights and changes the state of a single
 * light over HTTP. scanAllLights fills mLocation and mUsername, and every URL that
 * controlSingleLight builds depends on both, so a scan has to succeed before control requests can
 * work. Both values are cached in the fields and in two configuration files. controlSingleLight
 * turns an action JSON into a call to setLightOn, setLightColor or setLightBrightness. Each of
 * these builds a small JSON body and passes it to setLightParameters, which PUTs it to the light's
 * state URL and checks the reply with parseCmdResp; int results use 0 for success and -1 for
 * failure.
 */
package com.zenratra.iot.hue;

import com.zenratra.iot.hue.utils.HueLog;
import com.zenratra.iot.hue.utils.SSDP;
import com.zenratra.iot.utils.FileSystem;
import com.zenratra.iot.utils.Http;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueBridge {
    /**
     * Values for mManageState. scanAllLights assigns DISCOVERED after it saves a newly discovered
     * location and REGISTERED after it saves a new username, replacing the previous value rather
     * than combining the bits.
     */
    private static final int HUE_BRIDGE_INITIALIZED = 0;
    private static final int HUE_BRIDGE_DISCOVERED = 0x1;
    private static final int HUE_BRIDGE_REGISTERED = 0x2;

    /**
     * Seconds that registerUser keeps retrying. With one attempt every 2 seconds, this allows 15
     * POSTs.
     */
    public static final int HUE_BRIDGE_REGISTER_TIMEOUT = 30;

    /**
     * Cache files for the bridge location and the registered username. Every constructor call
     * deletes the location file; the username file is deleted only when the bridge reports an
     * unauthorized user.
     */
    public static final String HUE_BRIDGE_LOCATION_CONFIGURATION_FILE = "hue_bridge_location.conf";
    public static final String HUE_BRIDGE_USERNAME_CONFIGURATION_FILE = "hue_bridge_username.conf";

    /**
     * An empty string means unknown. scanAllLights fills both fields from the cache or from the
     * bridge, and every request URL is built from them.
     */
    private String mLocation = "";
    private String mUsername = "";

    private int mManageState = HUE_BRIDGE_INITIALIZED;

    /**
     * Set while scanAllLights runs, so a second call on this instance during a scan returns null
     * at once. Every return path after it is set clears it again.
     */
    private boolean mbScanning = false;

    private SSDP mSsdp;

    /**
     * Colour codes stored in HueLight.mUserColor by setLightColor. The codes for red through
     * purple also index the rows of its xy table.
     */
    public static final int hue_color_unknown = 0x0;
    public static final int hue_color_red = 0x1;
    public static final int hue_color_orange = 0x2;
    public static final int hue_color_yellow = 0x3;
    public static final int hue_color_green = 0x4;
    public static final int hue_color_cyan = 0x5;
    public static final int hue_color_blue = 0x6;
    public static final int hue_color_purple = 0x7;
    public static final int hue_color_white = 0x8;
    public static final int hue_color_max = 0x9;

    /**
     * Because the saved location is deleted, each new instance rediscovers the bridge on its first
     * scan, while a saved username is kept and reused.
     */
    public HueBridge() {
        if (FileSystem.exists(HUE_BRIDGE_LOCATION_CONFIGURATION_FILE)) {
            FileSystem.delete(HUE_BRIDGE_LOCATION_CONFIGURATION_FILE);
        }
        mSsdp = new SSDP();
    }

    /**
     * Returns the raw light-list response text. It returns null when a scan is already running,
     * when discovery, registration or saving fails, or when the body is not a JSON object; a null
     * or empty GET result is returned as it is.
     */
    public String scanAllLights() {

        String scan_result = null;
        int ret = 0;

        if (mbScanning) {
            HueLog.e("<Huebridge>[scanAllLights] is in scanning. Please wait.");
            return scan_result;
        }

        mbScanning = true;

        // The location is looked up in this order: the field, then the cache file, then SSDP
        // discovery. Only a freshly discovered location is written back to the file.
        if (mLocation == null || mLocation.equals("")) {
            mLocation = loadBridgeLocation();
            HueLog.d("<Huebridge>[scanAllLights] mLocation :" + mLocation);
            if (mLocation == null || mLocation.equals("")) {
                String hue_type = "ssdp:all";
                String hue_tag = "hue-bridgeid";
                HueLog.d("<Huebridge>[scanAllLights] start discovering hue bridge.");
                mLocation = mSsdp.ssdpDiscover(3000, hue_type, hue_tag);
                if (mLocation != null && !mLocation.equals("")) {
                    HueLog.d("<Huebridge>[scanAllLights] hue bridge is discovered.");
                    ret = saveBridgeLocation(mLocation);
                    if (ret != 0) {
                        HueLog.d("<Huebridge>[scanAllLights] Failed to save location.");
                        mbScanning = false;
                        return scan_result;
                    }
                    mManageState = HUE_BRIDGE_DISCOVERED;
                } else {
                    HueLog.d("<Huebridge>[scanAllLights] Failed to discover hue bridge.");
                    mbScanning = false;
                    return scan_result;
                }
            }
        }

        // The username follows the same order, with registration on the bridge as the last step.
        // registerUser writes its result straight into mUsername, and only then is it saved.
        if (mUsername == null || mUsername.equals("")) {
            HueLog.d("<Huebridge>[scanAllLights] mUsername :" + mUsername);
            mUsername = loadBridgeUsername();
            if (mUsername == null || mUsername.equals("")) {
                HueLog.d("<Huebridge>[scanAllLights] start registering user to hue bridge");
                ret = registerUser();
                if (ret == 0) {
                    HueLog.d("<Huebridge>[scanAllLights] User is registered to hue bridge.");
                    ret = saveBridgeUsername(mUsername);
                    if (ret != 0) {
                        HueLog.e("<Huebridge>[scanAllLights] Failed to save username.");
                        mbScanning = false;
                        return scan_result;
                    }
                    mManageState = HUE_BRIDGE_REGISTERED;
                } else {
                    HueLog.e("<Huebridge>[scanAllLights] Failed to register user to hue bridge.");
                    mbScanning = false;
                    return scan_result;
                }
            }
        }

        // For example, location L and username U give L/U/lights.
        String url = mLocation + "/" + mUsername + "/lights";
        HueLog.d("<Huebridge>[scanAllLights] url = " + url);

        scan_result = Http.Get(url, null);

        if (scan_result == null || scan_result.equals("")) {
            HueLog.e("<Huebridge>[scanAllLights] Hue scan result is " + scan_result + " http_get returns %d. Please check if hue bridge and hue lights are power on." + ret);
        } else {
            HueLog.d("<Huebridge>[scanAllLights] Hue scan result is " + scan_result);
            JSONObject scan_result_obj = null;
            try {
                scan_result_obj = new JSONObject(scan_result);
            } catch (JSONException e1) {
                HueLog.e("<Huebridge>[scanAllLights] create JSONObject failed " + e1.getMessage());
                scan_result_obj = null;
                mbScanning = false;
                return null;
            }

            if (scan_result_obj != null) {
                // Only the first key from the iterator is checked. If there are no keys, it_next
                // stays null and optJSONObject finds nothing.
                Iterator<String> it = scan_result_obj.keys();
                String it_next = null;
                if (it != null && it.hasNext()) {
                    it_next = it.next();
                    HueLog.d("<Huebridge>[scanAllLights] it next : " + it_next);
                }

                // Check the first entry for an error reply from the bridge.
                JSONObject scan_result_element = scan_result_obj.optJSONObject(it_next);
                if (scan_result_element != null) {
                    JSONObject error_obj = scan_result_element.optJSONObject("error");
                    if (error_obj != null) {
                        String error_description_str = error_obj.optString("description");
                        if (error_description_str != null) {
                            HueLog.d("<Huebridge>[scanAllLights] error description: " + error_description_str);
                            // An unauthorized user clears both the username file and the field, so
                            // the next scan registers again. This call still returns the error
                            // reply as its result.
                            if (error_description_str.equals("unauthorized user")) {
                                FileSystem.delete(HUE_BRIDGE_USERNAME_CONFIGURATION_FILE);
                                mUsername = "";
                            }
                        }
                    }
                }
            }
        }

        mbScanning = false;
        return scan_result;
    }

    /**
     * Sends one action to a single light. The namespace must match exactly, and name, attribute
     * and value must form one of the combinations below; otherwise -1 is returned and no request
     * is sent.
     */
    public int controlSingleLight(HueLight huelight, JSONObject actionjson) {
        int ret = -1;
        if (huelight == null || actionjson == null) {
            return ret;
        }

        int light_index = huelight.mIndex;
        String action_namespace_str = actionjson.optString("namespace");
        String action_name_str = actionjson.optString("name");
        String action_attribute_str = actionjson.optString("attribute");
        String action_value_str = actionjson.optString("value");

        if (action_namespace_str == null || action_name_str == null || action_attribute_str == null || action_value_str == null) {
            HueLog.e("<Huebridge>[controlSingleLight] NULL action string.");
            return ret;
        }

        if (!action_namespace_str.equals("ZenraTra.Iot.Device.Control")) {
            HueLog.e("<Huebridge>[controlSingleLight] Invalid action namespace: " + action_namespace_str);
            return ret;
        }

        HueLog.d("<Huebridge>[controlSingleLight] action_namespace_str = " + action_namespace_str + ", action_name_str = " + action_name_str + ", action_attribute_str = " + action_attribute_str + ", action_value_str = " + action_value_str);

        // TurnOn and TurnOff also require the matching value, so TurnOn with the value off falls
        // through to the invalid-action branch.
        if (action_name_str.equals("TurnOn") && action_attribute_str.equals("powerstate") && action_value_str.equals("on")) {
            ret = setLightOn(light_index, 1);
        } else if (action_name_str.equals("TurnOff") && action_attribute_str.equals("powerstate") && action_value_str.equals("off")) {
            ret = setLightOn(light_index, 0);
        } else if (action_name_str.equals("SetColor") && action_attribute_str.equals("color")) {
            ret = setLightColor(huelight, action_value_str);
        } else if (action_name_str.equals("SetBrightness") && action_attribute_str.equals("brightness")) {
            // Integer.parseInt throws NumberFormatException for a non-numeric value, and nothing
            // in this method catches it.
            int new_brightness = Integer.parseInt(action_value_str);
            ret = setLightBrightness(huelight, new_brightness);
        } else if (action_name_str.equals("AdjustUpBrightness") && action_attribute_str.equals("brightnessStep")) {
            int brightness_step = Integer.parseInt(action_value_str);
            // Relative changes start from the last brightness that was set successfully. For
            // example, 95 plus a step of 10 gives 105, which setLightBrightness rejects instead of
            // clamping to 100.
            int new_brightness = huelight.mUserBrightness + brightness_step;
            ret = setLightBrightness(huelight, new_brightness);
        } else if (action_name_str.equals("AdjustDownBrightness") && action_attribute_str.equals("brightnessStep")) {
            int brightness_step = Integer.parseInt(action_value_str);
            int new_brightness = huelight.mUserBrightness - brightness_step;
            ret = setLightBrightness(huelight, new_brightness);
        } else {
            HueLog.e("<Huebridge>[controlSingleLight] Invalid action.");
        }
        return ret;
    }

    public int controlGroupLights(int groupindex, JSONObject actionjson) {
        int ret = -1;
        return ret;
    }

    private String loadBridgeLocation() {
        HueLog.d("<HueBridge>[loadBridgeLocation] try to load location from " + HUE_BRIDGE_LOCATION_CONFIGURATION_FILE);
        return FileSystem.readAsString(HUE_BRIDGE_LOCATION_CONFIGURATION_FILE);
    }

    /**
     * Turns the boolean from FileSystem.writeAsString into the 0/-1 code that scanAllLights
     * checks.
     */
    private int saveBridgeLocation(String bridgelocation) {
        return FileSystem.writeAsString(HUE_BRIDGE_LOCATION_CONFIGURATION_FILE, bridgelocation) ? 0 : -1;
    }

    private String loadBridgeUsername() {
        return FileSystem.readAsString(HUE_BRIDGE_USERNAME_CONFIGURATION_FILE);
    }

    private int saveBridgeUsername(String username) {
        return FileSystem.writeAsString(HUE_BRIDGE_USERNAME_CONFIGURATION_FILE, username) ? 0 : -1;
    }

    private int discoverBridge() {
        int ret = -1;
        return ret;
    }

    /**
     * POSTs the device-type body to the bridge location until a reply carries a username or the
     * timeout is reached. timeout takes the values 0, 2, …, 28, so there are 15 attempts, each
     * failed one followed by a 2-second sleep, including the last.
     */
    private int registerUser() {
        int timeout = 0;
        int ret = -1;

        String input_user_name = "{\"devicetype\":\"tmall-genie\"}";
        String output;

        do {
            output = Http.Post(mLocation, input_user_name);
            if (output != null && !output.equals("")) {
                HueLog.d("<HueBridge>[registerUser] http_post returns " + output);
                // Assigned on every non-empty reply, so a reply without a username leaves
                // mUsername empty.
                mUsername = parseRegResp(output);
                if (mUsername != null && !mUsername.equals("")) {
                    ret = 0;
                    break;
                }
            }

            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                HueLog.e("<HueBridge>[registerUser] sleep failed " + e.getMessage());
            }
            timeout += 2;
        } while (timeout < HUE_BRIDGE_REGISTER_TIMEOUT);

        return ret;
    }

    /**
     * For example, index 3 gives location/username/lights/3/state.
     */
    private String buildLightControlUrl(int index) {
        String url = mLocation + "/" + mUsername + "/lights/" + index + "/state";
        HueLog.d("<HueBridge>[buildLightControlUrl] url :" + url);
        return url;
    }

    /**
     * Expects a JSON array whose first element holds success.username. Anything else, including
     * null input or a parse failure, gives an empty string.
     */
    private String parseRegResp(String resp) {
        String ret = "";

        HueLog.d("<HueBridge>[parseRegResp] resp :" + resp);

        if (resp == null) {
            return ret;
        }

        JSONArray obj;
        try {
            obj = new JSONArray(resp);
        } catch (Exception e) {
            HueLog.d("<HueBridge>[parseRegResp] Create json object failed " + e.getMessage());
            obj = null;
            return ret;
        }

        if (obj != null) {
            JSONObject v = obj.optJSONObject(0);
            if (v != null) {
                JSONObject result = v.optJSONObject("success");
                if (result != null) {
                    String username = result.optString("username");
                    if (username != null && !username.equals("")) {
                        HueLog.d("<HueBridge>[parseRegResp] username " + username);
                        ret = username;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * A command counts as successful when the first array element has a success entry. Any other
     * reply, such as one with only an error entry, gives -1.
     */
    private int parseCmdResp(String mem) {

        int ret = -1;
        JSONArray j;

        try {
            j = new JSONArray(mem);
        } catch (Exception e) {
            HueLog.e("<HueBridge>[parseCmdResp] create json object failed " + e.getMessage());
            return ret;
        }

        if (j != null) {
            JSONObject v = j.optJSONObject(0);
            if (v != null) {
                // The null default lets a missing key be told apart from a present one.
                String result = v.optString("success", null);
                if (result != null) {
                    HueLog.e("<HueBridge>[parseCmdResp]  hue light command returns :" + result);
                    ret = 0;
                }
            }
        }
        return ret;
    }

    /**
     * Gives -1 when the PUT returns null; otherwise it returns whatever parseCmdResp returns.
     */
    private int setLightParameters(int index, String parameters) {

        int ret = -1;
        HueLog.d("<HueBridge>[setLightParameters] parameters = " + parameters);

        String url = buildLightControlUrl(index);
        String r = Http.Put(url, parameters);
        if (r != null) {
            HueLog.d("<HueBridge>[setLightParameters] result =" + r);
            ret = parseCmdResp(r);
            if (ret == 0)
                ret = 0;
        }
        return ret;
    }

    /**
     * Any positive value turns the light on, and zero or a negative value turns it off; for
     * example, 1 sends { "on" : true }.
     */
    private int setLightOn(int index, int on) {

        String bri;
        if (on > 0)
            bri = "true";
        else {
            bri = "false";
        }

        String parm = "{ \"on\" : " + bri + " }";
        HueLog.d("<HueBridge>[setLightOn] Hue bridge post_data = " + parm);

        return setLightParameters(index, parm);
    }

    /**
     * Maps a case-sensitive colour name to xy coordinates and records the choice in mUserColor
     * before sending, so mUserColor changes even if the request then fails. Red, for example,
     * sends { "xy": [0.7006,0.2993] }.
     */
    private int setLightColor(HueLight huelight, String color) {
        String parm;
        double x = -1, y = -1;
        int ret = -1;

        // CIE xy coordinates, indexed by the hue_color_* values.
        double[][] xy_color_array = {
                {-1, -1},
                {0.7006, 0.2993},
                {0.5712, 0.4083},
                {0.4770, 0.5042},
                {0.1720, 0.7446},
                {0.1523, 0.3086},
                {0.1355, 0.0399},
                {0.2251, 0.0810},
        };

        if (huelight == null || color == null) {
            return ret;
        }

        int light_index = huelight.mIndex;

        if (color.equals("Red")) {
            x = xy_color_array[1][0];
            y = xy_color_array[1][1];
            huelight.mUserColor = hue_color_red;
        } else if (color.equals("Orange")) {
            x = xy_color_array[2][0];
            y = xy_color_array[2][1];
            huelight.mUserColor = hue_color_orange;
        } else if (color.equals("Yellow")) {
            x = xy_color_array[3][0];
            y = xy_color_array[3][1];
            huelight.mUserColor = hue_color_yellow;
        } else if (color.equals("Green")) {
            x = xy_color_array[4][0];
            y = xy_color_array[4][1];
            huelight.mUserColor = hue_color_green;
        } else if (color.equals("Cyan")) {
            x = xy_color_array[5][0];
            y = xy_color_array[5][1];
            huelight.mUserColor = hue_color_cyan;
        } else if (color.equals("Blue")) {
            x = xy_color_array[6][0];
            y = xy_color_array[6][1];
            huelight.mUserColor = hue_color_blue;
        } else if (color.equals("Purple")) {
            x = xy_color_array[7][0];
            y = xy_color_array[7][1];
            huelight.mUserColor = hue_color_purple;
        } else if (color.equals("White")) {
            // White has no row in the xy table, so it is sent as colour temperature 154 instead.
            huelight.mUserColor = hue_color_white;
        } else {
            HueLog.e("<HueBridge>[setLightColor] invalid color");
            return -1;
        }

        HueLog.d("<HueBridge>[setLightColor] set color " + color);

        if (color.equals("White")) {
            parm = "{\"ct\": 154}";
            ret = setLightParameters(light_index, parm);
        } else {
            parm = "{ \"xy\": [" + x + "," + y + "] }";
            ret = setLightParameters(light_index, parm);
        }
        return ret;
    }

    /**
     * Accepts 0 to 100 inclusive; any other value returns -1 without a request. mUserBrightness is
     * updated only after parseCmdResp reports success.
     */
    private int setLightBrightness(HueLight huelight, int brightness) {
        int ret = -1;
        int hue_brightness = 0;

        if (huelight == null)
            return ret;

        if (brightness > 100 || brightness < 0) {
            HueLog.d("<HueBridge>[setLightColor] Invalid new brightness = " + brightness);
            return ret;
        }

        // Map the 0..100 user scale to the bridge's 1..254 range.
        hue_brightness = (int) Math.round(((double) brightness / 100.0) * 254.0);
        // Worked values: 50 gives round(127.0) = 127, 1 gives round(2.54) = 3, and 100 gives 254.
        // 0 gives 0, which is raised to 1 here.
        if (hue_brightness == 0) {
            hue_brightness = 1;
        }

        HueLog.d("<HueBridge>[setLightColor] user_brightness = " + brightness + ", converted to hue_brightness = " + hue_brightness);

        String parm = "{ \"bri\" : " + hue_brightness + " }";
        HueLog.d("<HueBridge>[setLightColor] Hue bridge post_data = " + parm);
        ret = setLightParameters(huelight.mIndex, parm);
        if (ret == 0) {
            huelight.mUserBrightness = brightness;
        }
        return ret;
    }

    private JSONObject createHueColorAction(String color) {
        JSONObject ret = null;

        return ret;
    }

    private JSONObject createHueBrightness(String brightness_str) {
        JSONObject ret = null;
        return ret;
    }

}
