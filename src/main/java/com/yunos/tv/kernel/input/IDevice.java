/*
 * Contract for an input source: start or stop it for a session, hand it received data as a Bundle,
 * and report its state changes.
 */
package com.yunos.tv.kernel.input;

import android.content.Context;
import android.os.Bundle;

public interface IDevice {

	public boolean start(int sesionId, Context context, String text, boolean isOpenFarMic);
	public boolean stop(int sessionId, Context context);
	
	public Bundle onDeviceReceive(int type, int cid, Bundle bundle);
	public void onDeviceStateChanged(int type, int state, int cid, Bundle extra);
	
	
}
