/*
 * Models one lamp taken from an entry of a Hue bridge light list, keeping its power, colour,
 * brightness and identity fields. The parsing constructor fills the state from the first entry it
 * sees, and UpdateStatus rereads later entries and returns whether any tracked field changed. Both
 * map the bridge's raw values onto two user-facing fields: an xy point that exactly equals a table
 * row selects a colour constant, and brightness in 0–254 is scaled to 0–100. createToken builds
 * the token that validateToken and buildBindReport then use. The build*Report methods assemble
 * JSON text by hand from this state.
 */
package com.zenratra.iot.hue;

import com.zenratra.iot.core.IoTDeviceBase;
import com.zenratra.iot.hue.utils.HueLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class HueLight extends IoTDeviceBase {
	/**
	 * Philips hue supports 8 different color ;Red, Orange, Yello, Green, Cyan, Blue, Purple, White (ct)
	 */
	public static final int hue_color_unknown = 0;
	/**
	 * Values 1–7 double as row indices of the xy table in the constructor and UpdateStatus, and
	 * buildStatusReport prints value v as colors[v-1], so 1 gives "red" and 8 gives "white".
	 */
	public static final int hue_color_red = 1;
	public static final int hue_color_orange = 2;
	public static final int hue_color_yellow = 3;
	public static final int hue_color_green = 4;
	public static final int hue_color_cyan = 5;
	public static final int hue_color_blue = 6;
	public static final int hue_color_purple = 7;
	public static final int hue_color_white = 8;
	public static final int hue_color_max = 9;

	public static final int HUE_LIGHT_UNKNOWN = 0;
	public static final int HUE_LIGHT_DISCOVERED = 1;
	public static final int HUE_LIGHT_BOUND = 2;
	public static final int HUE_LIGHT_UNBOUND = 3;

	/**
	 * HueLight Constants
	 */
    public static final int HUE_LIGHT_UUID_SIZE = 26;
    public static final int HUE_LIGHT_URL_SIZE = 256;
    public static final int HUE_LIGHT_MODEL_ID_SIZE = 32;
	public static final int HUE_LIGHT_COLOR_MODE_SIZE = 4;
	public static final int HUE_LIGHT_MANUFACTURER_SIZE = 32;
	public static final int HUE_LIGTH_PRODUCT_ID_SIZE = 32;

	
	/**
	 * HueLight Private members
     *
     * mIndex: When we get the device list, its index is saved.
     * mDeviceId(inherit from IoTDeviceBase): unique id of the device when we get device list
     * mDeviceToken(inherit from IoTDeviceBase): user_id + mDeviceId + mProductId
     * mUserColor: user set color
     * mUserBrightness: user set brightness, which is required to be in range of [0, 100]. So when converting it to
     *                  hue brightness, needed to record it here.
     *                  Note: hue brightness must be in range of [0, 254].
     * mHueBrightness: light brightness. Note: must be in range of [0, 254].
     * mPowerOn: power on or not.
     * mColorX: color, when in xy mode
     * mColorY: color, when in xy mode
     * mColorCT: color when in ct mode
	 * mColorMode: what color mode is using? hs mode? xy mode? or ct mode.
	 * mManufacturer: light manufacturer
	 * mModelId: light model
	 * mProductId: light product id
     * 
     * mIsBonded(inherit from IoTDeviceBase): device is bounded or not.
     * mDeviceStatus(inherit from IoTDeviceBase): offline & online & turned on & turned off
     * mDeviceType(inherit from IoTDeviceBase): lamp
	 * mDeviceName(inherit from IoTDeviceBase): device name
	 */
	private int mHueBrightness;
	private boolean mPowerOn;
	private double mColorX;
	private double mColorY;
	private int mColorCT;
	/**
	 * Decides which of mColorCT or mColorX/mColorY gets refreshed; the values of the mode not in
	 * use are left as they were.
	 */
	private String mColorMode;
	private String mProductId;
	private String mModelId;
	private String mManufacturer;

	/**
	 * buildStatusReport indexes with mUserColor-1, so anything written here from outside must stay
	 * within 1–9; 9 prints as "null".
	 */
	public int mUserColor;
	public int mUserBrightness;
	/**
	 * -1 means no index yet; UpdateStatus sets it only while it is still -1.
	 */
	public int mIndex;


	/**
	 * HueLight Constructor
	 */
	public HueLight() {
		// Strings start non-null because UpdateStatus and validateToken call equals on them.
		mIndex = -1;
		mIsBonded = false;
		mDeviceStatus = device_status_t.DEV_STATUS_OFFLINE;
		mDeviceType = device_type_t.DEV_TYPE_LAMP;
		mUserColor = hue_color_white;  // White
		mUserBrightness = 0;
		mHueBrightness = 0;
		mPowerOn = false;
		mColorX = 0;
		mColorY = 0;
		mColorCT = 0;
		mDeviceId = "";
		mDeviceToken = "";
		mDeviceName = "";
		mColorMode = "";
		mManufacturer = "";
		mModelId = "";
		mProductId = "";
	}

	/**
	 * With a null entry only the local table is built and no field is assigned here. Otherwise the
	 * status starts ONLINE and becomes TURN_ON or TURN_OFF when the entry has a "state" object.
	 */
	public HueLight(int light_index, JSONObject scan_result_element) {
		// Row i holds the xy point that selects colour constant i; row 0 only fills the unused
		// slot.
		double xy_color_array[][] = new double[][] {
				{-1, -1},
				{0.6915, 0.3083},
				{0.5666, 0.4021},
				{0.4603, 0.4820},
				{0.1700, 0.7000},
				{0.1599, 0.3084},
				{0.1532, 0.0475},
				{0.2246, 0.0821},
		};

        if (scan_result_element != null) {
			mIsBonded = false;
			mDeviceStatus = device_status_t.DEV_STATUS_ONLINE;
			mDeviceType = device_type_t.DEV_TYPE_LAMP;
			mUserColor = hue_color_white;  // White
			mDeviceId = "";
			mDeviceToken = "";
			mDeviceName = "";
			mColorMode = "";
			mManufacturer = "";
			mModelId = "";
			mProductId = "";

			mIndex = light_index;
            HueLog.d("<HueLight>[HueLight] light[" + mIndex + "] = " + scan_result_element);

            JSONObject state = scan_result_element.optJSONObject("state");
			if (state != null) {
				HueLog.d("<HueLight>[HueLight] state = " + state);
				// optString turns a JSON boolean true into the text "true"; a missing key gives
				// empty text, so the lamp counts as off.
				String on = state.optString("on");
				if ((on != null) && (on.equals("true"))) {
					mPowerOn = true;
					mDeviceStatus = device_status_t.DEV_STATUS_TURN_ON;
				} else {
					mPowerOn = false;
					mDeviceStatus = device_status_t.DEV_STATUS_TURN_OFF;
				}
				HueLog.d("<HueLight>[HueLight] mPowerOn =" + mPowerOn);
				
				// A missing key gives empty text, which matches neither "ct" nor "xy", so no
				// colour values are read.
				String colormode = state.optString("colormode");
				if (colormode != null) {
					mColorMode = colormode;
					HueLog.d("<HueLight>[HueLight] mColorMode = " + mColorMode);
				}

				// Colour-temperature mode always reports the colour as white.
				if (mColorMode.equals("ct")) {
					mColorCT = state.optInt("ct");
					HueLog.d("<HueLight>[HueLight] mColorCT = " + mColorCT);
					if (mUserColor != hue_color_white) {
						mUserColor = hue_color_white;
					}
				} else if (mColorMode.equals("xy")) {
					JSONArray xy = state.optJSONArray("xy");
					if (xy != null) {
						String x = xy.optString(0);
						double new_color_x;
						if (x != null) {
							// A missing or non-numeric element yields text that Double.valueOf
							// rejects with NumberFormatException, which propagates out of the
							// constructor.
							new_color_x = Double.valueOf(x);
							if (mColorX != new_color_x) {
								mColorX = new_color_x;
							}
						}
						HueLog.d("<HueLight>[HueLight] x = " + x + ", mColorX = " + mColorX);

						String y = xy.optString(1);
						double new_color_y;
						if (y != null) {
							new_color_y = Double.valueOf(y);
							if (mColorY != new_color_y) {
								mColorY = new_color_y;
							}
						}
						HueLog.d("<HueLight>[HueLight] y = " + y + ", mColorY = " + mColorY);

						// Equality on doubles is exact, so only a point identical to a row changes
						// the colour; for example [0.1532, 0.0475] gives i=6 (blue). Any other
						// point keeps white.
						for (int i = 1; i < 8; i++) {
							if ((mColorX == xy_color_array[i][0]) &&
								(mColorY == xy_color_array[i][1])) {
								mUserColor = i;
							}
						}
					}
				}

				// The null default leaves brightness at 0 when "bri" is absent; non-integer text
				// makes Integer.valueOf throw.
				String bri_str = state.optString("bri", null);
				if (bri_str != null) {
					mHueBrightness = Integer.valueOf(bri_str);
					// Scales 0–254 to 0–100: bri 254 gives 100, 127 gives 50, and 3 gives 1.18,
					// which rounds to 1. Bri 2 gives 0.79, which would round up to 1, but the temp
					// < 1 branch forces it to 0.
					double temp = mHueBrightness / 254.0 * 100.0;
					if (temp < 1) {
						mUserBrightness = 0;
					} else {
						mUserBrightness = (int)Math.round(temp);
					}
				}
				HueLog.d("<HueLight>[HueLight] mHueBrightness = " + mHueBrightness +
						", converted to mUserBrightness = " + mUserBrightness);
			}

			// Identity fields are copied as given, including empty text for missing keys.
			String unique_id = scan_result_element.optString("uniqueid");
			if (unique_id != null) {
				mDeviceId = unique_id;
				HueLog.d("<HueLight>[HueLight] uniqueid = " + mDeviceId);
			}

			String model_id = scan_result_element.optString("modelid");
			if (model_id != null) {
			    mModelId = model_id;
				HueLog.d("<HueLight>[HueLight] mModelId = " + mModelId);
			}

			String manufacturer = scan_result_element.optString("manufacturername");
			if (manufacturer != null) {
			    mManufacturer = manufacturer;
				HueLog.d("<HueLight>[HueLight] manufacturer = " + mManufacturer);
			}

			String product_id = scan_result_element.optString("productid");
			if (product_id != null) {
				mProductId = product_id;
				HueLog.d("<HueLight>[HueLight] product_id = " + mProductId);
			}
        }
	}

	/**
	 * HueLight get unique id
	 */
	public String getUuid()
	{
		return mDeviceId;
	}

	/**
	 * Returns the token built by createToken, through the base class accessor.
	 */
	public String getToken() {
		return getDeviceToken();
	}

	/**
	 * HueLight create light token
	 */
	public int createToken(String user_id) {
		String input_data;
		
		// A null user id returns -1 and leaves the existing token unchanged.
		if (user_id == null) {
			return -1;
		}

		// The token is plain concatenation, so with user "u1", id "A" and product "P" it is
		// "u1AP". Call this after the device and product ids are set, or they are left out.
		input_data = user_id + mDeviceId + mProductId;
		HueLog.d("<HueLight>[createToken] input_data  = " + input_data);
		mDeviceToken = input_data;
		HueLog.d("<HueLight>[createToken] DeviceToken = " + mDeviceToken);
		return 0;
	}

	/**
	 * HueLight validate light token
	 */
	public boolean validateToken(String access_token) {
		HueLog.d("<HueLight>[validateToken] access_token  = " + access_token);
		// The comparison is exact and case-sensitive, and a null argument returns false.
		boolean ret = mDeviceToken.equals(access_token);
		HueLog.d("<HueLight>[validateToken] ret  = " + ret);
		return ret;
	}

	/**
	 * HueLight update light status
	 */
	public boolean UpdateStatus(int light_index, JSONObject scan_result_element) {
		// Each step below that changes a field sets this flag, and it is never cleared again.
		boolean updated = false;

		double xy_color_array[][] = new double[][] {
				{-1, -1},
				{0.6915, 0.3083},
				{0.5666, 0.4021},
				{0.4603, 0.4820},
				{0.1700, 0.7000},
				{0.1599, 0.3084},
				{0.1532, 0.0475},
				{0.2246, 0.0821},
		};

		// Both early returns leave every field untouched.
		if (scan_result_element == null) {
		    return false;
        }

        JSONObject state = scan_result_element.optJSONObject("state");
		if (state == null) {
		    return false;
        } else {
			String new_color_mode_str = state.optString("colormode");
			// Returning here also skips the index, online-status and brightness steps, so an "hs"
			// report changes nothing.
			if ((new_color_mode_str == null) || (new_color_mode_str.equals("hs"))) {
				// If colormode is "hs", that means the light is reachable, but it's state is unreliable or unknown.
				// Let's wait for the next notification.
				HueLog.d("<HueLight>[UpdateStatus] new_color_mode_str = " + new_color_mode_str + ". The hue light may be reachable, "
						+ "but its state is unavailable or unknown. Please get new state later.");
				return false;
			}

			// A change of mode alone counts as an update, even when the colour values are the
			// same.
			if (!new_color_mode_str.equals(mColorMode)) {
				mColorMode = new_color_mode_str;
				updated = true;
			}
            HueLog.d("<HueLight>[UpdateStatus] mColorMode = " + mColorMode);

			if (mColorMode.equals("ct")) {
                int new_color_ct = state.optInt("ct");
				if (mColorCT != new_color_ct) {
					mColorCT = new_color_ct;
					updated = true;
				}
				// Switching into ct mode forces white and reports it as a change.
				if (mUserColor != hue_color_white) {
					mUserColor = hue_color_white;
					updated = true;
				}
			} else if (mColorMode.equals("xy")) {
				JSONArray xy = state.optJSONArray("xy");
				if (xy != null) {
					String x = xy.optString(0);
					double new_color_x;
					if (x != null) {
						new_color_x = Double.valueOf(x);
						if (mColorX != new_color_x) {
							mColorX = new_color_x;
							updated = true;
						}
					}
					HueLog.d("<HueLight>[UpdateStatus] x = " + x + ", mColorX = " + mColorX);

					String y = xy.optString(1);
					double new_color_y;
					if (y != null) {
						new_color_y = Double.valueOf(y);
						if (mColorY != new_color_y) {
							mColorY = new_color_y;
							updated = true;
						}
					}
					HueLog.d("<HueLight>[UpdateStatus] y = " + y + ", mColorY = " + mColorY);

					// Uses the same exact-match rule as the constructor; a point that matches no
					// row keeps the previous colour.
					for (int i = 1; i < 8; i++) {
						if ((mColorX == xy_color_array[i][0]) &&
								(mColorY == xy_color_array[i][1])) {
							mUserColor = i;
						}
					}
				}
			}

            // The index is filled only once and is never replaced by later reports.
            if (mIndex == -1) {
                mIndex = light_index;
                updated = true;
            }

			// Any accepted report brings an offline lamp online. The power step below overrides
			// this only when power changed, so an offline lamp already marked on that reports on
			// stays ONLINE, not TURN_ON.
			if (getDeviceStatus() == device_status_t.DEV_STATUS_OFFLINE) {
				HueLog.d("<HueLight>[UpdateStatus] hue light [" + mIndex + "] (UUID = " + getDeviceId() + ") becomes from OFFLINE to ONLINE.");
				mDeviceStatus = device_status_t.DEV_STATUS_ONLINE;
				updated = true;
			}

			boolean old_power_on = mPowerOn;
			// optBoolean gives false when "on" is absent, so a missing key turns the lamp off.
			boolean new_power_on = state.optBoolean("on");
			if (old_power_on != new_power_on) {
				mPowerOn = new_power_on;
				if (new_power_on) {
					mDeviceStatus = device_status_t.DEV_STATUS_TURN_ON;
				} else {
					mDeviceStatus = device_status_t.DEV_STATUS_TURN_OFF;
				}
				updated = true;
				HueLog.d("<HueLight>[UpdateStatus] mPowerOn =" + mPowerOn + ", on =" + new_power_on);
			}

			int old_hue_brightness = mHueBrightness;
			// optInt gives 0 when "bri" is absent, so a missing key counts as a change to
			// brightness 0.
			int new_hue_brightness = state.optInt("bri");
			if (old_hue_brightness != new_hue_brightness) {
				mHueBrightness = new_hue_brightness;
				updated = true;
				// Same 0–254 to 0–100 scaling as the constructor, applied only when the raw value
				// changed.
				double temp = mHueBrightness / 254.0 * 100.0;
				if (temp < 1) {
					mUserBrightness = 0;
				} else {
					mUserBrightness = (int) Math.round(temp);
				}
				HueLog.d("<HueLight>[UpdateStatus] mHueBrightness = " + mHueBrightness + ", mUserBrightness = " + mUserBrightness);
			}

			// uniqueid is not reread, so mDeviceId keeps the value set at construction.
			String model_id = scan_result_element.optString("modelid");
			if (model_id != null) {
				if (!mModelId.equals(model_id)) {
					mModelId = model_id;
					updated = true;
				}
			}
			HueLog.d("<HueLight>[UpdateStatus] mModelId = " + mModelId);

			String manufacturer = scan_result_element.optString("manufacturername");
			if (manufacturer != null) {
				if (!mManufacturer.equals(manufacturer)) {
					mManufacturer = manufacturer;
					updated = true;
				}
			}
			HueLog.d("<HueLight>[UpdateStatus] manufacturer = " + mManufacturer);

			String product_id = scan_result_element.optString("productid");
			if (product_id != null) {
				if (!mProductId.equals(product_id)) {
					mProductId = product_id;
					updated = true;
					HueLog.d("<HueLight>[UpdateStatus] product_id = " + mProductId);
				}
			}
		}
		HueLog.d("<HueLight>[UpdateStatus]hue light [" + mIndex + "] (UUID = " + mDeviceId + ") updated: " + updated);
		return updated;
	}

    public String buildScanReport() {
	    String str = "";
	    // The text is built by concatenation; the device id is inserted as is.
	    str = "{ \"subDeviceId\" : \"" + getDeviceId() + "\"," +
                "\"subDeviceType\" : \"light\"," +
                "\"subDeviceBrand\" : \"飞利浦\"," +
				"\"subDevicePlatform\" :\"philips\"," +
                "";
	    HueLog.d("<HueLight>[buildScanReport] str :" + str);
	    return str;
    }

    public String buildBindReport () {
        String str = "";
        // The capability array is written with escaped quotes, so it lands in the report as a
        // string value that holds JSON, not as a nested array.
        String java_str_properties = "[\\\"TurnOn\\\",\\\"TurnOff\\\",\\\"SetBrightness\\\",\\\"AdjustUpBrightness\\\",\\\"AdjustDownBrightness\\\",\\\"SetColor\\\"]";

        // The token is included as is, so createToken must have run for the user before this
        // report is built.
        str = "{ \"subDeviceId\" :\"" + getDeviceId() + "\"," +
                "\"subDeviceType\" : \"light\"," +
                "\"subDeviceAlias\" :\"\"," +
                "\"subDeviceBrand\" : \"飞利浦\"," +
                "\"subDeviceZone\" : \"\"," +
                "\"subDeviceIcon\" : \"\"," +
                "\"subDeviceProperties\" :\"" + java_str_properties + "\"," +
                "\"subDeviceModel\" : \"" + mModelId + "\"," +
                "\"subDeviceParticularModel\" :\"\"," +
                "\"subDeviceToken\" : \"" + getDeviceToken() + "\"," +
				"\"subDevicePlatform\" : \"philips\"," +
                "\"extensions\" : \"\" }";

        HueLog.d("<HueLight>[buildBindReport] str :" + str);
        return str;
    }

    public String buildStatusReport() {
	    String str = "";
	    String online;
	    String on;
	    // Indexed by mUserColor-1 so that colour constant 1 maps to "red"; the trailing null
	    // covers value 9.
	    String[] colors = {"red", "orange", "yellow", "green", "cyan", "blue", "purple", "white", null};

	    if (device_status_t.DEV_STATUS_OFFLINE == getDeviceStatus()) {
	        online = "offline";
        } else {
	        online = "online";
        }

        if (mPowerOn) {
            on = "on";
        } else {
            on = "off";
        }

        String color = colors[mUserColor-1];

        // The status object is itself quoted and escaped, so it is sent as a string holding JSON.
        // Brightness goes out as text in 0–100, not as the raw 0–254 value.
        str =   "{ \"subDeviceId\" : \"" + getDeviceId() + "\"," +
                "\"status\" :\"{" +
                "\\\"onlinestate\\\" : \\\"" + online + "\\\"," +
                "\\\"powerstate\\\" : \\\"" + on + "\\\"," +
                "\\\"color\\\" : \\\"" + color + "\\\"," +
                "\\\"brightness\\\" :\\\"" + String.valueOf(mUserBrightness) + "\\\"" +
                "}\"," +
                "\"subDeviceToken\" : \"" + getDeviceToken() + "\" }";

        HueLog.d("<HueLight>[buildStatusReport] str :" + str);
        return str;
    }
}
