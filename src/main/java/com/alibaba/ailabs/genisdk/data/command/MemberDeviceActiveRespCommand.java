/*
 * Handles the reply to member activation after QR login. On success with "data" present, deal
 * stores the access token and sets the taobao id to "logined", then persists the params. It also
 * shows a success toast and broadcasts "ACTION.stop_activity" to close the QR activation screen. A
 * false success or missing data stores nothing.
 */
package com.alibaba.ailabs.genisdk.data.command;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.utils.ActivityUtils;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;

/**
 * 会员激活的响应命令。
 * 返回的数据:
 * {"payload":{"success":true,"data":{"uuid":"<uuid>","accessToken":"<access-token>"}}}
 */
public class MemberDeviceActiveRespCommand extends BaseCommand {

    JSONObject payload;
    String requestId;

    public MemberDeviceActiveRespCommand(JSONObject obj) {
        super(obj);
        try {
            requestId = obj.getString("requestId");
            payload = obj.getJSONObject(CommandAttr.payload.name());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int hal_state) {
        // The state is set to 1 before the result is checked, so it changes even when activation
        // failed.
        DeviceState.getInstance().setState(1);
        LogUtils.w("MemberDeviceActiveRespCommand no need do deal operation!");

        boolean ret =payload.getBoolean("success");
        if(ret){
            JSONObject data= payload.getJSONObject("data");
            if(data!=null){
                // Unlike the guest reply, the uuid in data is not stored here, so the device keeps
                // the uuid it already had.
                Config.getInstance().getParamConfig().setAccessToken(data.getString("accessToken"));
                Config.getInstance().getParamConfig().setTaobaoId("logined");
                Config.getInstance().storeParams();

                ActivityUtils.showToast(R.string.qr_code_login_success, Toast.LENGTH_LONG);

                //发送广播退出扫码激活的界面
                LocalBroadcastManager.getInstance(SystemInfo.getContext()).sendBroadcast(new Intent("ACTION.stop_activity"));
            }
        }
        // Returns true whether or not activation succeeded.
        return true;
    }
}
