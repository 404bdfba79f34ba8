/*
 * Reacts to a pushed remote config change by reading the full key-value map of the namespace that
 * changed, logging it with the cache flag, and passing it to the update check.
 */
package com.alibaba.ailabs.genisdk.update;

import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigListenerV1;
import com.taobao.orange.util.OLog;

import java.util.Map;

public class ConfigUpdateListener implements OrangeConfigListenerV1 {
    private static final String TAG = "ConfigUpdateListener";

    @Override
    public void onConfigUpdate(String namespace, boolean fromCache) {
        Map<String, String> result = OrangeConfig.getInstance().getConfigs(namespace);
        OLog.e(TAG, "onConfigUpdate", "namespace", namespace, "result", result, "fromCache", fromCache);
        // A null map is acceptable here, because checkUpdate logs it and returns.
        UpdateManager.getInstance().checkUpdate(result);
    }

}
