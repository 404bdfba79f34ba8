/*
 * Handles the reply to member logout. When "success" is true, deal rebinds the device as a guest
 * through doRebindDevice and shows a logout toast. Otherwise only the device state changes.
 */
package com.alibaba.ailabs.genisdk.data.command;

import android.widget.Toast;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.account.AccountManager;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.utils.ActivityUtils;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class MemberLogoutRespCommand extends BaseCommand {

    JSONObject payload;
    public MemberLogoutRespCommand(JSONObject obj) {
        super(obj);
        try {
            payload = obj.getJSONObject(CommandAttr.payload.name());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int hal_state) {
        // The state is set to 1 before the success check, so a failed logout still changes it.
        DeviceState.getInstance().setState(1);
        LogUtils.w("MemberDeviceActiveRespCommand no need do deal operation!");

        boolean ret =payload.getBoolean("success");
        if(ret){
            // The toast is shown only on success, after the guest rebind has been started.
            doRebindDevice(); //重新绑定成游客模式
            ActivityUtils.showToast(R.string.qr_code_logout_success, Toast.LENGTH_LONG);
        }
        return true;
    }

    /**
     * 执行重新激活游客的操作
     */
    private void doRebindDevice() {
        //删除配置文件，然后重新申请uuid
        String path = SystemInfo.getContext().getFilesDir() + "/" + Config.getInstance().getSystemConfig().getParamFileName();

        File paramFile = new File(path);
        // The param file is removed and uuid and token are cleared before doGuestDeviceActive, so the
        // guest request carries no member identity. The guest response then stores the new pair.
        paramFile.delete();
        Config.getInstance().getParamConfig().setUuid(null);
        Config.getInstance().getParamConfig().setAccessToken(null);

        AccountManager.getInstance().doGuestDeviceActive();
    }
}
