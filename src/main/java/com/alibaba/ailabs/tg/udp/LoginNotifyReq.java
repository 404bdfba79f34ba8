/*
 * Builds the packet of type 0x2710 that announces a client: name, version, type, device name,
 * uuid, ip and, optionally, a listen port and module id, all carried as one JSON string.
 * param_preEncode builds that JSON and caches it in mJStr. param_length and param_encode only read
 * the cache, so preEncode has to run before them. param_decode reverses the process, reading the
 * string from a buffer and filling the fields back in.
 */
package com.alibaba.ailabs.tg.udp;

import com.alibaba.ailabs.tg.idc.packet.BaseIdcPacket;
import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNotifyReq extends BaseIdcPacket{

	public LoginNotifyReq() {
		super(0x2710);
	}

    public String	name;		//client name (user defined)
    public int	version;	//client version
    public String	type;		//client type
    public String	dev_name;	//user defined device name
    public String	uuid;		//device uuid
    /**
     * -1 means unset; port and module_id with this value are left out of the JSON.
     */
    public int	port = -1;		//device listen port
    public int module_id = -1;
    public String	ip;		//device ip address
    
    private String mJStr;
    
    @Override
	public void param_preEncode() {
    	JSONObject jObj = new JSONObject();
    	try {
    		jObj.put("name", name);
    		jObj.put("version", version);
    		jObj.put("type", type);
    		jObj.put("dev_name", dev_name);
    		jObj.put("uuid", uuid);
    		jObj.put("ip", ip);
    		if (port != -1){
    			jObj.put("port", port);
    		}
    		
    		if (module_id != -1){
    			jObj.put("m_id", module_id);
    		}
    		
		} catch (JSONException e) {
			// Rethrown unchecked because the overridden method declares no checked exceptions.
			throw new RuntimeException(e);
		}
    	
    	mJStr = jObj.toString();
	}

	@Override
	public int param_length() {
    	return ByteBufPacketUtil.getStringEncodeSize(mJStr);
	}

	@Override
	public void param_encode(ByteBuffer buf) {
		ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);
	}

	@Override
	public boolean param_decode(ByteBuffer buf) {
		boolean bSucc = true;
		
		// An empty buffer counts as success and leaves every field unchanged.
		if (buf.remaining() > 0){
			mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
			
			try {
				JSONObject jObj = new JSONObject(mJStr);
				// name and type are required: getString throws when either is absent, which makes
				// the decode report false. Fields assigned before the failure keep their new
				// values. All other keys fall back to 0 or "".
				name = jObj.getString("name");
				version = jObj.optInt("version");
				type = jObj.getString("type");
				dev_name = jObj.optString("dev_name");
				uuid = jObj.optString("uuid");
				ip = jObj.optString("ip");
				// An absent port or m_id falls back to the unset marker -1.
				port = jObj.optInt("port", -1);
				module_id = jObj.optInt("m_id", -1);
			} catch (JSONException e) {
				bSucc = false;
			}
		}
		
		return bSucc;
	}

	@Override
	public String param_toString() {
		return "name: " + name + ", version: " + version + ", client type: " + type + ", dev name: " + dev_name +
				", uuid: " + uuid + ", port: " + port + ", ip: " + ip;
	}

}
