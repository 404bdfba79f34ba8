/*
 * Broadcast receiver that keeps the launcher's per-form app lists and the function-key
 * registrations up to date. Item-key and flow-key notifications carry a Bundle mapping each form
 * name to its apps, as a String array or a string list respectively. Each notification clears the
 * stored lists on CoreAppManager's background thread and rewrites them form by form through
 * KeywordsStringUtils. Interest broadcasts become FnKeyInfo registrations in CoreAppManager.
 */
package com.yunos.tv.alitvasr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.yunos.tv.alitvasr.sdk.FnKeyInfo;
import com.yunos.tv.alitvasr.util.KeywordsStringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MessageReceiver extends BroadcastReceiver {
	private static final String TAG = "MessageReceiver";

	/**
	 * Work is posted to the shared background thread so onReceive returns quickly; entries whose
	 * value is not a String array are skipped, and empty arrays leave that form out.
	 */
	private void itemKeysNotify(final Context context, final Bundle bundle) {
		CoreAppManager.getCoreAppManager(context).getBackgroundHandler().post(new Runnable() {

			@Override
			public void run() {
				// Clearing first means forms missing from this notification lose their stored
				// lists.
				KeywordsStringUtils.clearHomeShellAppList(context);
				for(String form: bundle.keySet()) {
                    
                    if(!(bundle.get(form) instanceof String[])) {
                        continue;
                    }                    
					String[] formApps = (String[]) bundle.get(form);
					if(formApps == null || formApps.length<=0) {
						LogEx.d(TAG, "onReceive: " + form + ", " + "formApps=null");
						continue;
					}
					for(int i=0; i<formApps.length; i++) {
						LogEx.d(TAG, "onReceive: " + formApps[i] + " in " + form);
					}
					// Copied into an ArrayList because Arrays.asList returns a fixed-size view
					// backed by the array.
					ArrayList<String> formAppList = new ArrayList<String>(Arrays.asList(formApps));
					KeywordsStringUtils.updateHomeShellAppList(context, form, formAppList);
				}
			}
			
		});
	}

	private void flowKeysNotify(final Context context, final Bundle bundle) {
		if(bundle!=null) {
			CoreAppManager.getCoreAppManager(context).getBackgroundHandler().post(new Runnable() {

				@Override
				public void run() {
					KeywordsStringUtils.clearHomeShellAppList(context);
					for(String form: bundle.keySet()) {
						// Same as for item keys, but values are read as string lists; a value of
						// another type comes back null and is skipped.
						ArrayList<String> formApps = bundle.getStringArrayList(form);
						if(formApps == null || formApps.size()<=0) {
							LogEx.d(TAG, "onReceive: " + form + ", " + "formApps=null");
							continue;
						}
						for(String test: formApps) {
							LogEx.d(TAG, "onReceive: " + test + " in " + form);
						}
						KeywordsStringUtils.updateHomeShellAppList(context, form, formApps);
					}
				}
				
			});
			
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Intents without extras are dropped before any background work is posted.
		if(ACTION_YUNOS_HOMESHELL_ITEMKEYS_NOTIFICATION.equals(action)){
			Bundle bundle = intent.getExtras();
			if(bundle!=null) {
				itemKeysNotify(context, bundle);
			}
		} else if(ACTION_YUNOS_HOMESHELL_FLOWKEYS_NOTIFICATION.equals(action)) {
			Bundle bundle = intent.getExtras();
			if(bundle!=null) {
				flowKeysNotify(context, bundle);
			}
		} else if (ACTION_YUNOS_MKEY_INTERESTED.equals(action)) {
            // Registration or removal goes through oprFnKey, which ignores invalid infos.
            FnKeyInfo info = new FnKeyInfo(intent);
            CoreAppManager.getCoreAppManager(context).oprFnKey(info);
        }
	}
	public static final String ACTION_YUNOS_HOMESHELL_ITEMKEYS_NOTIFICATION="com.yunos.tv.homeshell.itemkeys";
	public static final String ACTION_YUNOS_HOMESHELL_FLOWKEYS_NOTIFICATION="com.yunos.tv.homeshell.flowkeys";
	public static final String ACTION_YUNOS_MKEY_INTERESTED="com.yunos.tv.mkey.Interested";
}
