/*
 * Parses one JSON command string in the constructor, then pulls per-device entries out of it on
 * demand. The constructor keeps the parsed object and a range-checked command type, and for a
 * control command reads an operateAll block into one shared action object. parseCmdControl and
 * parseCmdBindListInfo each take the name of a top-level array, check that the stored type
 * matches, and fill their own vector, which callers read back through the getters. The smaller
 * lookup helpers return null or default values for missing keys.
 */
package com.zenratra.iot.utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser
{
	/**
	 * Stays null when the content fails to parse, which makes both parse methods return -1.
	 */
	private JSONObject mJsonObj;
	/**
	 * Null unless the given type's code lies strictly between -1 and 6.
	 */
	private command_type_t mCmdType;
	private boolean mOperateAll = false;
	/**
	 * Filled only by the constructor's operateAll branch, and handed out by getOperateAllFlag only
	 * while mOperateAll is true.
	 */
	private DevAction_t mActionForAllDev = new DevAction_t();
	private Vector<DevBindListInfo_t> mDevBindInfoList = new Vector<DevBindListInfo_t>();
	private Vector<DevControlInfo_t> mDevControlInfoList = new Vector<DevControlInfo_t>();
	
	public JsonParser(String content, command_type_t cmd_type)
	{
		try {
			
			mJsonObj = new JSONObject(content);
		} catch (JSONException e) {
			
			IoTLog.e("<JsonParser>[constructor] "+e.getMessage());
			// Returning here also leaves mCmdType null, so later parse calls fail their first
			// check.
			return;
		}
		if(mJsonObj == null)
		{
			IoTLog.e("<JsonParser>[constructor] failed to parse Json object"); 
			return;
		}
		
		IoTLog.d("<JsonParser>[constructor] "+cmd_type.code); 
		// CMD_INVLID (-1) and CMD_NUM (6) fail this test, while CMD_CONTROL (0) and
		// CMD_BIND_LIST_INFO (5) pass.
		if(cmd_type.code > command_type_t.CMD_INVLID.code && cmd_type.code < command_type_t.CMD_NUM.code)
		{
			
			mCmdType = cmd_type;
		}
		else
		{
			IoTLog.e("<JsonParser>[constructor] mCmdType is out of range"); 
		}
		if(mCmdType != null && mCmdType.code == command_type_t.CMD_CONTROL.code)
		{
			
			//check operateAll
			boolean operate_all_obj = mJsonObj.optBoolean("operateAll");
			// optBoolean gives false when the key is absent or not a boolean, so operateAll
			// applies only when it is present and true.
			if(operate_all_obj == true)
			{
				
				// Set before the action fields are checked, so getOperateAllFlag returns the
				// action object even when the check below fails.
				mOperateAll = true;
				// optString without a default gives an empty string for an absent key, so the prop
				// values are null only when the action object itself is missing.
				String dev_type = mJsonObj.optString("deviceType");
				JSONObject action_obj = mJsonObj.optJSONObject("action");
				String prop_name = action_obj != null ? action_obj.optString("name") : null;
				String prop_attri = action_obj != null ? action_obj.optString("attribute") : null;
				String prop_value = action_obj != null ? action_obj.optString("value") : null;
				if(dev_type != null && prop_name != null && prop_attri != null && prop_value != null)
				{
					
					mActionForAllDev.dev_type = dev_type;
					mActionForAllDev.act_name = prop_name;
					mActionForAllDev.act_attribute = prop_attri;
					mActionForAllDev.act_value = prop_value;
					IoTLog.d("<JsonParser>[constructor] operateAll for devtype="+mActionForAllDev.dev_type+
							", action name="+mActionForAllDev.act_name+", attri="+mActionForAllDev.act_attribute+", value="+mActionForAllDev.act_value); 
				}
				else
				{
					
					IoTLog.e("<JsonParser>[constructor], failed to parse action object for operateAll!");
				}
			}
		}
	}
	
	public String getStringByNode(String node)
	{
		// Null when the content failed to parse, and an empty string when the key is missing.
		String node_obj = null;
		if(mJsonObj != null)
			node_obj = mJsonObj.optString(node);
		return node_obj;
	}
	
	public boolean getBooleanByNode(String node)
	{
		// A missing or non-boolean key gives false.
		boolean node_obj = mJsonObj.optBoolean(node);
		return node_obj;
	}
	
	public JSONArray getNodeArrayObjAndLength(String node)
	{
		//get array node object
		return getNodeArrayObjAndLengthByNodeObj(mJsonObj, node);
	}
	

	/**
	 * Returns null for a null name or object, or when the key is absent or not an array.
	 */
	public JSONArray getNodeArrayObjAndLengthByNodeObj(JSONObject node_obj, String node)
	{
		//get array node object
		
		if(node == null || node_obj == null)
			return null;

		JSONArray target_node_obj = node_obj.optJSONArray(node);
		if(target_node_obj == null)
			return null;
		
		return target_node_obj;
	}
	

	/**
	 * Copies the two ids into a new object. Returns null for a null node or a missing id or token.
	 */
	public DevBindListInfo_t getDeviceIdAndTokenByNodeObj(JSONObject node_obj)
	{
		//get subDeviceId and subDeviceToken
		
		if(node_obj == null)
			return null;
		DevBindListInfo_t info = new DevBindListInfo_t();
		// The null default makes an absent key yield null rather than an empty string, which the
		// check below relies on.
		info.dev_id = node_obj.optString("subDeviceId", null);
		info.dev_token = node_obj.optString("subDeviceToken", null);
		if(info.dev_id == null || info.dev_token == null)
			return null;
		
		return info;
	}
	
	public DevBindListInfo_t getDeviceIdAndToken()
	{

		return getDeviceIdAndTokenByNodeObj(mJsonObj);
	}
	
	public JSONObject getNodeObjByName(String node)
	{
		return getNodeObjByNode(mJsonObj, node);
	}
	
	public JSONObject getNodeObjByNode(JSONObject node_obj, String node)
	{
		if(node_obj == null)
			return null;
		JSONObject target_node_obj = null;
		target_node_obj = node_obj.optJSONObject(node);
		return target_node_obj;
	}
	
	public int parseCmdControl(String platform)
	{
		// -1 means a precondition failed: a missing or non-control command type, unparsed content,
		// a null platform, or a list already filled by an earlier call.
		int ret = -1;
		
		if(mCmdType == null)
			return ret;
		if(mCmdType.code != command_type_t.CMD_CONTROL.code)
			return ret;
		if(mJsonObj == null)
			return ret;
		if(platform == null)
			return ret;
		// After a successful run the list is non-empty, so a second call returns -1 instead of
		// adding the same entries twice.
		if(mDevControlInfoList.size() != 0)
			return ret;
		
		// Get the  platform device array object.
		JSONArray node_obj = getNodeArrayObjAndLength(platform);
		if(node_obj == null)
		{
			
			IoTLog.e("<JsonParser>[parseCmdControl]error: Failed to get device array!platform="+platform);
			return ret;
		}
		int len = node_obj.length();
		IoTLog.d("<JsonParser>[parseCmdControl] get array size ="+len+", v: "+node_obj); 
		for(int i=0; i<len; i++)
		{
			JSONObject v = node_obj.optJSONObject(i);
			// Elements that are not objects are skipped without logging.
			if(v == null)
				continue;
			String device_cmd = v.toString();
			IoTLog.d("<JsonParser>[parseCmdControl] Get cmd="+device_cmd); 
			//encapsulate to structure
			DevControlInfo_t dev_crl_info = new DevControlInfo_t();
			boolean parse_ok = false;
			//device {subDeviceId, subDeviceToken}
			JSONObject device_obj = v.optJSONObject("device");
			DevBindListInfo_t info = getDeviceIdAndTokenByNodeObj(device_obj);
			if(info != null)
			{
				dev_crl_info.dev_id = info.dev_id;
				dev_crl_info.dev_token = info.dev_token;
			}
			IoTLog.d("<JsonParser>[parseCmdControl] platfrom="+platform+", deviceid="+dev_crl_info.dev_id); 
			
			//action {name, attribute, value}
			JSONObject action_obj = v.optJSONObject("action");
			// The action is read only when the device id and token were both found; otherwise the
			// entry is logged and dropped.
			if(info != null && action_obj != null)
			{
				String prop_name;
				String prop_attri;
				String prop_value;
				prop_name = action_obj.optString("name", null);
				dev_crl_info.action.act_name = prop_name;
				prop_attri = action_obj.optString("attribute", null);
				dev_crl_info.action.act_attribute = prop_attri;
				prop_value = action_obj.optString("value", null);
				dev_crl_info.action.act_value = prop_value;
				// The entry is added only when name, attribute and value are all present;
				// otherwise the partly filled object is discarded.
				if(prop_name != null && prop_attri != null && prop_value != null)
				{
					IoTLog.d("<JsonParser>[parseCmdControl] action name="+dev_crl_info.action.act_name+
							", attri="+dev_crl_info.action.act_attribute+", value="+dev_crl_info.action.act_value); 
					//add to list
					mDevControlInfoList.add(dev_crl_info);
					parse_ok = true;
				}
			}
			if(!parse_ok)
			{
				
				IoTLog.e("<JsonParser>[parseCmdControl] Get device control info failed. Info="+v); 
			}
		
		}
		// Returns 0 even when elements were dropped: an array of three entries where one lacks
		// value gives 0 and a list of two.
		ret = 0;
		
		return ret;
	}
	
	public int parseCmdBindListInfo(String platform)
	{
		
		int ret = -1;
		
		if(mCmdType == null)
			return ret;
		if(mCmdType.code != command_type_t.CMD_BIND_LIST_INFO.code)
			return ret;
		if(mJsonObj == null)
			return ret;
		
		// Get the  platform device array object.
		JSONArray node_obj = getNodeArrayObjAndLength(platform);
		if(node_obj == null)
		{
			
			IoTLog.e("<JsonParser>[parseCmdBindListInfo]error: Failed to get device array!platform="+platform);
			return ret;
		}
		int len = node_obj.length();
		IoTLog.d("<JsonParser>[parseCmdBindListInfo] get array size ="+len+", v="+node_obj); 
		// With no empty-list check here, a second call appends the same devices again.
		for(int i=0; i<len; i++)
		{
			JSONObject v = node_obj.optJSONObject(i);
			if(v == null)
				continue;
			DevBindListInfo_t dev_bind_info = getDeviceIdAndTokenByNodeObj(v);
			if(dev_bind_info == null)
			{
				IoTLog.e("<JsonParser>[parseCmdBindListInfo] Get device bind info failed. Info="); 
				continue;
			}
			IoTLog.d("<JsonParser>[parseCmdBindListInfo] platfrom="+platform+", deviceid="+dev_bind_info.dev_id); 
			//add to list;
			mDevBindInfoList.add(dev_bind_info);
		}
		ret = 0;
		return ret;
	}
	
	public DevAction_t getOperateAllFlag()
	{
		// Returns the same shared object on every call.
		return mOperateAll?mActionForAllDev:null;
	}
	
	public Vector<DevControlInfo_t> getDevControlInfoList()
	{
		// Returns the field itself, so changes made by the caller show up in this parser.
		return mDevControlInfoList;
	}
	
	public Vector<DevBindListInfo_t> getDevBindInfoList()
	{
		return mDevBindInfoList;
	}
}
