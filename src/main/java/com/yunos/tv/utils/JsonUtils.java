package com.yunos.tv.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this class is used to analyze json (JsonObject and JsonArray).
 */
public class JsonUtils {

	/**
	 * get string value for key from specified JsonObject.
	 * 
	 * @param object
	 * @param key
	 * @return the string value for key
	 */
	public static String getJSONString(JSONObject object, String key) {
		if (object == null || key == null)
			return null;
		return object.optString(key, null);
	}

	/**
	 * get string value at index from specified JsonArray.
	 * 
	 * @param object
	 * @param keyIndex
	 * @return the string value for keyIndex
	 */
	public static String getJSONString(JSONArray object, int keyIndex) {
		if (object == null || keyIndex < 0 || keyIndex >= object.length())
			return null;
		return object.optString(keyIndex, null);
	}

	/**
	 * get JSONObject for key from specified JSONObject, return content is null
	 * if key does not exist.
	 * 
	 * @param object
	 * @param key
	 */
	public static JSONObject getJSONObject(JSONObject object, String key) {
		if (object == null || key == null)
			return null;
		return object.optJSONObject(key);
	}

	
	/**
	 * get JSONObject for key from specified JSONArray, return content is null
	 * if key is not valid.
	 * 
	 * @param object
	 * @param keyIndex
	 */
	public static JSONObject getJSONObject(JSONArray object, int keyIndex) {
		if (object == null || keyIndex < 0 || keyIndex >= object.length())
			return null;

		return object.optJSONObject(keyIndex);
	}

	/**
	 * get Object for key from specified JSONArray, return content is null if
	 * key is not valid.
	 * 
	 * @param object
	 * @param keyIndex
	 */
	public static Object getObject(JSONArray object, int keyIndex) {
		if (object == null || keyIndex < 0 || keyIndex >= object.length())
			return null;

		return object.opt(keyIndex);
	}

	/**
	 * get int value for key from specified JsonObject. return value is -1
	 * if key is not valid.
	 * 
	 * @param object
	 * @param key
	 */
	public static int getJSONInt(JSONObject object, String key) {
		if (object == null || key == null)
			return -1;

		return object.optInt(key, -1);
	}

	/**
	 * get boolean value for key from specified JsonObject. return value is
	 * "false" if key is not valid.
	 * 
	 * @param object
	 * @param key
	 */
	public static boolean getJSONBoolean(JSONObject object, String key) {
		if (object == null || key == null)
			return false;

		return object.optBoolean(key, false);
	}

	/**
	 * get JsonArray from key in specified JsonObject. return value is null if
	 * key is not valid.
	 * 
	 * @param object
	 * @param key
	 */
	public static JSONArray getJSONArray(JSONObject object, String key) {
		if (object == null || key == null)
			return null;
		return object.optJSONArray(key);
	}

	/**
	 * return random string in the specified JsonArray. return value is null
	 * when the array is null or empty.
	 * 
	 * @param jsonBanners
	 */
	public static String getRandStringFromJsonArray(JSONArray jsonBanners) {
		if (null != jsonBanners) {
			int length = jsonBanners.length();
			if (length > 0) {
				int Idx = (int) (Math.random() * length);
				if (Idx < 0 || Idx >= length) {
					Idx = 0;
				}
				return jsonBanners.optString(Idx);
			}
		}
		return null;
	}
}
