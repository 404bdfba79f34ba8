/*
 * Started service that keeps the on-screen overlay and the connectivity receiver alive. onCreate
 * starts a looper thread, builds the overlay and registers raNetWorkReceiver. onStartCommand reads
 * the "cmd" extra and either changes the overlay text or removes the overlay, each time with a
 * toast. onDestroy undoes this: it unregisters the receiver, hides the overlay and quits the
 * looper. The lock on the service instance links the looper thread and onDestroy.
 */
package com.jalroria.info;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.yunos.tv.alitvasr.R;

public class raService extends Service {
	
	String TAG = "RaService";
	raWindowManager mraWindowManager = null;
	
	BroadcastReceiver receiver=null;
	
	private Looper mLooper = null;
	private boolean mDestroyed = false;

	
	@Override
    public IBinder onBind(Intent arg0) {
	    return null;
	}
	
	@Override
	 public void onCreate() {
		
		// The thread only prepares and runs a Looper; nothing in this class posts to it, and it
		// quits when the service is destroyed.
		new Thread(new Runnable() {
			@Override
			public void run() {
		        android.util.Log.d(TAG,"Service in Thread: \n当前线程名称："+                
		        		Thread.currentThread().getName()+ ",当前线程名称："+                
		        		Thread.currentThread().getId());
		        Looper.prepare();
		        // Checked under the same lock that onDestroy uses: if the service was destroyed
		        // first, the thread returns instead of looping; otherwise it publishes its Looper
		        // so onDestroy can quit it.
		        synchronized (raService.this) {
		        	if (mDestroyed) {
		        		return;
		        	}
		        	mLooper = Looper.myLooper();
		        }
		        Looper.loop();

			}
		}).start();	
		
		// The overlay is added at creation, so Config.mTextView exists before any command arrives.
		if (mraWindowManager == null) {
			mraWindowManager = new raWindowManager(this);	
		}
		
		receiver=new raNetWorkReceiver();
		//broadcast
		IntentFilter filter=new IntentFilter();
		// Same string as ConnectivityManager.CONNECTIVITY_ACTION, which the receiver tests for.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		
		registerReceiver(receiver, filter);		
		Log.i(TAG,"registerReceiver---------");	    
	     super.onCreate();
	 }
	
	@Override
	 public void onDestroy() {
	     super.onDestroy();
	     
	     // Pairs with the registration in onCreate.
	     unregisterReceiver(receiver);		
	     
	     if (mraWindowManager != null) {
	    	 mraWindowManager.hide();
	    	 mraWindowManager = null;
	     }
	     
	     // mDestroyed is set under the lock, so the looper thread cannot publish a Looper after
	     // this block has run.
	     synchronized (this) {
	    	 mDestroyed = true;
	    	 if (mLooper != null) {
	    		 mLooper.quit();
	    		 mLooper = null;
	    	 }
	     }
	 }
	//for show.close
	@Override
     public int onStartCommand(Intent intent, int flags, int startId) {
     	
		Log.i(TAG,"intent ="+intent);
		
		if (intent != null) {
			String type = intent.getStringExtra("cmd");
			Log.i(TAG,"get ="+type);
			if (type != null) {
				// Matched by suffix, in the order show, connect, nulluuid, hide, network; for
				// example, "cmd"="factoryshow" also takes the show branch. An unmatched value does
				// nothing.
				if (type.endsWith("show")) {
					if (mraWindowManager == null) {
						mraWindowManager = new raWindowManager(this);
					}
					
					Log.i(TAG,"show !");
					Toast.makeText(this, getString(R.string.show), Toast.LENGTH_LONG).show();
					mraWindowManager.show_work_info();
					
				}else if (type.endsWith("connect")) {
					if (mraWindowManager == null) {
						mraWindowManager = new raWindowManager(this);
					}
					
					Log.i(TAG,"connect !");
					Toast.makeText(this, getString(R.string.connect), Toast.LENGTH_LONG).show();
					mraWindowManager.show_net_info();
					
				}else if (type.endsWith("nulluuid")) {
					if (mraWindowManager == null) {
						mraWindowManager = new raWindowManager(this);
					}
					
					Log.i(TAG,"close !");
					Toast.makeText(this, "uuid为空", Toast.LENGTH_LONG).show();	
					Toast.makeText(this, getString(R.string.nulluuid), Toast.LENGTH_LONG).show();				
					mraWindowManager.show_net_info();

					
				}else if (type.endsWith("hide")) {	
					
					Log.i(TAG,"close !");
					Toast.makeText(this, getString(R.string.hide), Toast.LENGTH_LONG).show();
					// The manager is dropped after hiding, so a later show or connect builds a new
					// overlay window.
					if (mraWindowManager != null) {
						mraWindowManager.hide();	
						mraWindowManager = null;
					}
					
				}else if (type.endsWith("network")) {	
					
					Log.i(TAG,"network !");
					Toast.makeText(this, getString(R.string.network), Toast.LENGTH_LONG).show();
				}
			}
		}

     	// Service's default implementation returns START_STICKY, so a restarted service can
     	// receive a null intent, which the check above covers.
     	return super.onStartCommand(intent, flags, startId);
     }

}
