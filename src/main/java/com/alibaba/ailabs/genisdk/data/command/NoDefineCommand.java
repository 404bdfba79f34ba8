/*
 * Accepts a command and does nothing with it; deal returns true without reading the payload.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.fastjson.JSONObject;

public class NoDefineCommand extends BaseCommand {

    public NoDefineCommand(JSONObject obj) {
        super(obj);
    }

    @Override
    public boolean deal(int hal_state) {
        //this is do nothing!
        return true;
    }
}
