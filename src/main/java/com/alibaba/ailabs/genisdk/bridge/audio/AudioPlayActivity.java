/*
 * Full-screen playback screen with no title bar that shows the activity_play layout. Both the back
 * button and onStop clean MediaOutputBridge, so any way of leaving the screen ends the playback.
 */
package com.alibaba.ailabs.genisdk.bridge.audio;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.utils.LogUtils;

public class AudioPlayActivity extends Activity{
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_play);
    }
    
    @Override 
	public void onBackPressed() { 
		LogUtils.d("onBackPressed()");
		MediaOutputBridge.getInstance().clean();
		super.onBackPressed(); 
	} 
    
    @Override
    public void onStop(){
    	LogUtils.d("onStop()");
    	super.onStop();
    	// Runs after super.onStop, so playback is also cleared when the activity is hidden without
    	// a back press.
    	MediaOutputBridge.getInstance().clean();
    }

}
