/*
 * Builds a full-screen, non-focusable system-alert overlay holding one red label at bottom-left,
 * and publishes the label through Config.mTextView. show_net_info and show_work_info only change
 * the label text, and hide removes the overlay window. The window manager and layout are static,
 * so each new instance replaces the references that older instances use.
 */
package com.jalroria.info;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.alitvasr.R;

public class raWindowManager {

	static WindowManager mWindowManager = null;
	static LinearLayout mDesktopLayout = null;
	Context mContext = null;
	String TAG = "raWindowManager";
	
	public raWindowManager(Context context){
		mContext = context;
		
		// Static assignment: after a second construction, hide() on any instance removes the most
		// recently added layout.
		mWindowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		Log.i(TAG,"raWindowManager ... ");
		
		LayoutParams mLayoutParams = new LayoutParams();
		// A system-alert window type needs the overlay permission; FLAG_NOT_FOCUSABLE lets key
		// input reach the windows below.
		mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.gravity = Gravity.BOTTOM;
		mLayoutParams.width = LayoutParams.FILL_PARENT;  
        mLayoutParams.height = LayoutParams.FILL_PARENT;
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT|Gravity.BOTTOM;
		// The label sits 100 px from the left and 50 px from the bottom of the full-screen layout.
		params.leftMargin = 100;
	    params.bottomMargin = 50;
	    
	    mDesktopLayout = new LinearLayout(context);
	    mDesktopLayout.setOrientation(LinearLayout.HORIZONTAL);
        
	    LinearLayout.LayoutParams mLayoutParams_ = new LinearLayout.LayoutParams(params.WRAP_CONTENT, params.WRAP_CONTENT);
	    
	    mDesktopLayout.setLayoutParams(mLayoutParams_);
	    
	    Config.mTextView = new TextView(context);
	    Config.mTextView.setText(" ");
	    Config.mTextView.setTextSize(28);
	    Config.mTextView.setTextColor(Color.RED);
	    mDesktopLayout.addView(Config.mTextView,params);
        
	    mWindowManager.addView(mDesktopLayout, mLayoutParams);	    
	}
	
	
	public  void show_net_info(){	
		
		// After hide() the static manager is null, so text updates do nothing until a new instance
		// is built.
		if (mWindowManager != null) {
			Config.mTextView.setText(mContext.getString(R.string.connecting));
		}
		
	}
	
	public  void show_work_info(){
		
		if (mWindowManager != null) {
			Config.mTextView.setText(mContext.getString(R.string.factory_mode));
		}
		
	}
	
	
	public void hide(){
		if (mWindowManager != null) {
			mWindowManager.removeView(mDesktopLayout);
			// Nulling the static makes a second hide() do nothing instead of removing the view
			// twice.
			mWindowManager = null;
		}
			
	}
	
	
}
