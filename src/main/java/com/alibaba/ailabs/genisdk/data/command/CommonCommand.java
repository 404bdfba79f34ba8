/*
 * Runs no base filter and does nothing but log, reporting the command as handled whatever the
 * device state or request id.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class CommonCommand extends BaseCommand {

    public CommonCommand(JSONObject rawJsonObject) {
        super(rawJsonObject);
    }

    @Override
    public boolean deal(int state) {
        LogUtils.d("no need deal further!", CommonCommand.class);
        return true;
    }
}
