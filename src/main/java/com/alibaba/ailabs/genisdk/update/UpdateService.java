/*
 * Runs one update check each time the alarm fires. It pulls the update config directly, passes it
 * to UpdateManager.checkUpdate on the service's worker thread, then schedules the next run.
 */
package com.alibaba.ailabs.genisdk.update;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.taobao.orange.util.OLog;

import java.util.Map;

public class UpdateService extends IntentService {
    public UpdateService() {
        super("OrangeUpdateService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        LogUtils.e("Start to check update", UpdateService.class);
        Map<String, String> config = UpdateManager.getInstance().getConfig();
        OLog.e(UpdateService.class.getName(), "onConfigUpdate", "result", config);
        UpdateManager.getInstance().checkUpdate(config);
        // 21600000 ms is six hours; each alarm fires once, so rescheduling here keeps the cycle
        // going.
        UpdateManager.getInstance().resetAlarm(21600000);
    }
}
