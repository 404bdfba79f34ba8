/*
 * Reacts to an error reply. The constructor reads the error code and message from the payload.
 * deal always closes the LED, and only code 401 also drops the stored identity and starts guest
 * activation.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.account.AccountManager;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class ErrorCommand extends BaseCommand {
    /**
     * Read with getInteger in the constructor; deal compares it only against 401.
     */
    private int errCode;
    private String errMsg;

    public ErrorCommand(JSONObject obj) {
        super(obj);
        errCode = obj.getJSONObject(CommandAttr.payload.name()).getInteger("errorCode");
        errMsg = obj.getJSONObject(CommandAttr.payload.name()).getString("errorMsg");
    }

    @Override
    public boolean deal(int hal_state) {
        // The LED close is posted to the controller for every error code, before the 401 check.
        DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_CLOSE_LED);
        if(errCode == 401){
            LogUtils.w("account unbinded, now register as a guest");
            // Deleting the param file and clearing uuid and access token drops the stored binding, so
            // guest activation starts with no identity.
            String path = SystemInfo.getContext().getFilesDir() + "/" + Config.getInstance().getSystemConfig().getParamFileName();
            File paramFile = new File(path);
            paramFile.delete();
            Config.getInstance().getParamConfig().setUuid(null);
            Config.getInstance().getParamConfig().setAccessToken(null);

            //如果服务器返回401,是设备被解绑了，则需要执行游客激活
            AccountManager.getInstance().doGuestDeviceActive();
        }
        // Returns true for every code, whether or not it was handled.
        return true;
    }
}
