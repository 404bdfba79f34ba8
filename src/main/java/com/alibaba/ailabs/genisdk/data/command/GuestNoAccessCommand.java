/*
 * Opens the QR login screen by starting the activity for the qrlogin URI. The payload is not read.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.utils.ActivityUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 游客无权限命令,由设备启动扫码登录页面
 */
public class GuestNoAccessCommand extends BaseCommand {

    public GuestNoAccessCommand(JSONObject obj) {
        super(obj);
    }

    @Override
    public boolean deal(int hal_state) {
        ActivityUtils.startActivity("tmallgenie://qrlogin");
        return true;
    }

}
