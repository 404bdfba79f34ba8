/*
 * Splits one configuration response into sections for other managers: the packageInfo array goes
 * to the support-app manager wrapped as {"result": array}, and the sceneTips object goes to the
 * scene-tips manager, each saved there with needSaved true. Its own key is null, so the base class
 * neither caches nor reloads it, and onRequestData sends nothing.
 */
package com.yunos.tv.cachemanager.manager;

import android.content.Context;

import com.yunos.tv.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager extends BaseManager {
	@Override
	public void onStart(Context context) {
		super.onStart(context);
	}

	@Override
	public void onRequestData() {
	}

	@Override
	public String onGetLocalSavedKey() {
		return null;
	}

	@Override
	public void onSaveRequestData(JSONObject response, Object listenerObj,
			boolean needSaved) {
		if (response != null) {
			AppManager manager = AppManager.getInstance(this.mContext);

			// save data
			this.setJSONArray(	manager,
								JsonUtils.getJSONArray(response,
														"packageInfo"),
								AppManager.CLASS_SupportAppManager);

			this.setJSONObject(	manager,
								JsonUtils.getJSONObject(response,
														"sceneTips"),
								AppManager.CLASS_SceneTipsManager);

		}
	}

	private void setJSONObject(AppManager manager, JSONObject data, int class2) {
		// A failure, including a manager that was not created, is printed, and the other section
		// is still processed.
		try {
			BaseManager baseManager = manager.<BaseManager> getManager(class2);
			baseManager.onSaveRequestData(data, null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setJSONArray(AppManager manager, JSONArray data, int class2) {
		try {
			BaseManager baseManager = manager.<BaseManager> getManager(class2);
			JSONObject newData = null;
			// A null array is passed on as a null object rather than an empty wrapper.
			if (data != null) {
				newData = new JSONObject();
				newData.put("result", data);
			}
			baseManager.onSaveRequestData(newData, null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
