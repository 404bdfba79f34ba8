/*
 * Declares the one callback AppManager calls on a newly created manager that implements it.
 */
package com.yunos.tv.cachemanager.manager;

import android.content.Context;

public interface BaseManagerListener {

	public void onStart(Context context);
}
