/*
 * Sets up the process-wide voice core when the application is created. It builds a controller from
 * the session and UI managers that subclasses supply, then creates the CoreManager singleton with
 * it. After that it runs the onInit hook, rescales display density to a 1280-pixel-wide baseline,
 * and starts the window and core services by class name. If a CoreManager already exists in the
 * process, it only logs an error and skips all of this.
 */
package com.yunos.tv.kernel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.yunos.tv.kernel.ctrl.Controller;
import com.yunos.tv.kernel.session.SessionManager;
import com.yunos.tv.kernel.ui.IUIManager;
import com.yunos.tv.utils.AppLog;

public abstract class BaseApplication extends Application {
	protected static final String TAG = "BaseApplication";

	@Override
	public void onCreate() {
		super.onCreate();
		// CoreManager holds a static singleton, so this check makes the setup run at most once per
		// process.
		if(CoreManager.getCoreManager() == null){
			Controller controller = onGetController();
			// Creating the singleton also links the controller's session manager back to it, so
			// onInit receives managers that are already wired together.
			CoreManager coreManager = CoreManager.getCoreManager(this, controller);
			onInit(coreManager, controller, controller.getSessionManager(), controller.getUiManager());
			updateDensity(getApplicationContext());
			startService(onGetWindowServiceName());
			startService(onGetCoreServiceName());
		} else {
			AppLog.e(TAG, "no main process");
		}
	}
	protected void onInit(CoreManager coreManager, Controller controller, SessionManager sessionManager, IUIManager uiManager) {
	}
	protected abstract SessionManager onGetSessionManager();
	protected abstract IUIManager onGetUiManager();
	/**
	 * Reuses the existing singleton's controller if there is one; otherwise builds a new
	 * controller from the two abstract hooks. When called from onCreate the singleton is still
	 * null, so the else branch runs.
	 */
	protected Controller onGetController() {
		Controller control = null;
		CoreManager coreManager = CoreManager.getCoreManager();
		if(coreManager != null){
			control = coreManager.getControl();
		}else{
			SessionManager sessionManager = onGetSessionManager();
			IUIManager uiManager = onGetUiManager();
			control = new Controller(this, uiManager, sessionManager);
		}
		return control;
	}

	private static void updateDensity(Context context) {
		final int standardWidth = 1280;
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		int currentWidth = dm.widthPixels;
		// Density is the screen width divided by 1280. For example, a 1920-pixel width gives
		// density 1.5 and 240 dpi, and a 1280-pixel width gives 1.0 and 160 dpi.
		float currentDensity = (float) currentWidth / (float) standardWidth;
		int targetDpi = (int) (160 * currentDensity);

		// These fields are written in place on the DisplayMetrics object that the application's
		// Resources returns.
		dm.density = currentDensity;
		dm.scaledDensity = currentDensity;
		dm.densityDpi = targetDpi;

		Configuration config = res.getConfiguration();

		if (Build.VERSION.SDK_INT >= 17) {
			context.createConfigurationContext(config);
		} else {
			res.updateConfiguration(config, context.getResources().getDisplayMetrics());
		}

	}

	protected String onGetCoreServiceName() {
        return "com.yunos.tv.alitvasr.CoreService";
	}
	protected String onGetWindowServiceName() {
        return "com.yunos.tv.alitvasr.WindowService";
	}
	/**
	 * 按类名启动本应用内的服务
	 * @param serviceName 服务名
	 */
	private void startService(String serviceName) {
		// Throwable is caught and printed, so a failed start does not abort onCreate, and the
		// second service start is still attempted.
		try {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), serviceName);
			startService(intent);
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {
		AppLog.e(TAG, "onTerminate");
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		AppLog.e(TAG, "onLowMemory");
		super.onLowMemory();
	}

}
