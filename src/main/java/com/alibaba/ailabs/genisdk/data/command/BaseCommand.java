/*
 * Holds the fields every command shares, copied from the raw JSON when the object is built, plus
 * the filter each subclass runs first in its deal. The filter reads the global DeviceState and the
 * current request id held by GatewayBridge, and tells the caller whether to stop. Subclasses then
 * do their own work only when it returns false. Priority defaults to 0, and subclasses raise it in
 * their constructors.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.StringUtil;
import com.alibaba.fastjson.JSONObject;

public class BaseCommand {

    private String commandName;
    private String commandDomain;
    private String commandId;
    private String commandType;
    private int attachmentCount;
    private boolean isLast;
    private String requestId;
    private String rawCommand = "";

    /**
     * Protected so subclass constructors can set it; read through getPriority.
     */
    protected int priority = 0;


    /**
     * Each key name comes from CommandAttr, and the whole object is also kept as a string in
     * rawCommand.
     */
    public BaseCommand(JSONObject rawJsonObject) {
        setRawCommand(rawJsonObject.toString());
        setCommandDomain(rawJsonObject.getString(CommandAttr.commandDomain.name()));
        setCommandName(rawJsonObject.getString(CommandAttr.commandName.name()));
        setCommandId(rawJsonObject.getString(CommandAttr.commandId.name()));
        setCommandType(rawJsonObject.getString(CommandAttr.commandType.name()));
        setRequestId(rawJsonObject.getString(CommandAttr.requestId.name()));
        setLast(rawJsonObject.getBoolean(CommandAttr.isLast.name()));
        setAttachmentCount(rawJsonObject.getInteger(CommandAttr.attachmentCount.name()));
    }

    /***
     * 根据命令处理消息
     * @return false: 需要继续处理;  true: 命令已经处理，不需要后续处理
     */
    public boolean deal(int state) {
        // Starts as true, meaning stop, and is cleared only by the two accepting branches below.
        boolean needDeal = true;

        LogUtils.d("super deal get state=" + DeviceState.getInstance().getState());
        // 状态小于2时不需要处理COMMAND
        if (DeviceState.getInstance().getState() >= 2) {
            if (commandType.equals("push")) {
                // Server主动push的消息不需要进行圈子验证
                LogUtils.i("It is push command, skip check RequestID");
                needDeal = false;
            } else if (StringUtil.isNotEmpty(GatewayBridge.getInstance().getCurrentUserRequestId())
                    && !requestId.equals(GatewayBridge.getInstance().getCurrentUserRequestId())) {
                // 只处理属于当前圈子的命令, 圈子不同的命令不处理
                LogUtils.d(">>>>>>>RequestID not match:"
                        + GatewayBridge.getInstance().getCurrentUserRequestId()
                        + " skip this command:"
                        + commandName
                        + "<<<<<<");
            } else {
                // 其它情况的命令正常处理
                needDeal = false;
            }
        }

        // true tells the subclass to return at once; false lets it carry on.
        return needDeal;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return this.commandName;
    }

    public void setCommandDomain(String commandDomain) {
        this.commandDomain = commandDomain;
    }

    public String getCommandDomain() {
        return this.commandDomain;
    }


    public void setRawCommand(String rawCommand) {
        this.rawCommand = rawCommand;
    }

    public String getRawCommand() {
        return this.rawCommand;
    }


    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    /**
     * The subclasses shown set 1 or 2, or add 1 in their constructors; the others keep 0.
     */
    public int getPriority() {
        return priority;
    }


    public void setLast(boolean last) {
        isLast = last;
    }


    public boolean isLast() {
        return isLast;

    }

    public int getAttachmentCount() {
        return this.attachmentCount;
    }

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }
}
