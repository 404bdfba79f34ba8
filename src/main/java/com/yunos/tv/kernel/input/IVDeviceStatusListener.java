/*
 * Callback for device status events; the constants are the values of its what argument, which
 * TvAssistantDevice uses to forward bind, connect, screen-clean, heartbeat and TTS-play packets
 * along with the client id.
 */
package com.yunos.tv.kernel.input;

public interface IVDeviceStatusListener {
	
	public static final int STATUS_REQUEST_BIND 	= 0x0;
	public static final int STATUS_CONNECT 			= 0x1;
	public static final int STATUS_SCREEN_CLEAN 	= 0x2;
	public static final int STATUS_BIND_SUCCESS 	= 0x3;
	public static final int STATUS_MESSAGE_FROM_APP = 0x4;
	public static final int STATUS_HEART_BEAT 		= 0x5;
	public static final int STATUS_TTS_PLAY 		= 0x6;
	
	public void onDeviceStatus (int what, Object obj, int cid);

}
