/*
 * Reacts to connectivity broadcasts by reading the active network. When the network is down, it
 * creates the marker directory /sdcard/netdown, but only if the overlay label from Config is
 * visible and shows the factory_mode string. When the network is up, it always deletes that
 * directory. The overlay label comes from raWindowManager through Config.mTextView, so nothing is
 * created while no overlay exists.
 */
package com.jalroria.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.yunos.tv.alitvasr.R;

import java.io.File;
import java.io.IOException;

public class raNetWorkReceiver extends BroadcastReceiver{

	String TAG = "raNetWorkReceiver";
	Context mContext = null;
	
	@Override
    public void onReceive(Context context, Intent intent) {
		mContext = context;

		Log.i(TAG,"intent.getAction() = "+intent.getAction());
		// Only the connectivity action is handled; raService registers this receiver for that same
		// action string.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
			    .getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mInfo = mConnectivityManager.getActiveNetworkInfo();
			
			
			// A null active network counts as down, the same as an unavailable one.
			if (mInfo != null && mInfo.isAvailable()) {
				
				
				 onNetworkToggle(true); 
	        	Log.d(TAG, "------jsmith------ Current network is ok");
			} else {
				
				
				 onNetworkToggle(false); 
				Log.d(TAG, "------jsmith------ Current network is down");
			}
		}
    }
	
    private void onNetworkToggle(boolean bIsUp) { 
    	if (!bIsUp) { 
    		Log.i(TAG,"onNetworkToggle network down");
    		if(Config.mTextView != null){
    			// Both checks must pass: the label is on screen and its text equals the
    			// factory_mode string set by raWindowManager.show_work_info.
    			if(Config.mTextView.isShown() && Config.mTextView.getText().equals(mContext.getString(R.string.factory_mode))){
    				Log.i(TAG,"show factory mode");
    				createDir("/sdcard/netdown");
    			}else{
    				Log.i(TAG,"not show factory mode");
    			}
    		}
    		
    	}else{
    		Log.i(TAG,"onNetworkToggle network up");
    		// Deletion does not depend on the overlay state.
    		deleDir("/sdcard/netdown");
    		if(Config.mTextView != null){
    			if(Config.mTextView.getText().equals(mContext.getString(R.string.factory_mode))){
    				Log.i(TAG,"show factory mode");
    			}else{
    				Log.i(TAG,"not show factory mode");
    			}
    		}
    	}
    }
    
    private void excCmd(String cmd){
		try {
			Log.i(TAG, "cmd = " + cmd);
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	} 
    
    public void createDir(String path){
    	File file = new File(path);
    	if (!file.exists()) {
    		// mkdir creates only the last path segment and its result is ignored, so a missing
    		// parent leaves nothing created.
    		file.mkdir();
    	}
    	
    }
    
    public void deleDir(String path){
    	File file = new File(path);
    	if (file.exists()) {
    		// File.delete removes only a file or an empty directory; it returns false otherwise,
    		// and the result is ignored here.
    		file.delete();
    	}
    	
    }
}
