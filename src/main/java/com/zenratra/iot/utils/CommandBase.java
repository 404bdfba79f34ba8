/*
 * Static factories that build request_t and command_t objects with a type and a payload string,
 * rejecting command types outside the valid code range.
 */
package com.zenratra.iot.utils;

public class CommandBase {

    private static final String TAG="CommandBase";

    /**
     * The length argument does not affect the result; the request text starts empty.
     */
    public static request_t createNewRequest(request_type_t req_type, int req_length) {
        request_t req = new request_t();
        if (req != null) {
            req.type = req_type;
            req.request = new String();
        } else {
            IoTLog.e("CommandBasecreateNewRequest: create new request object failed!");
        }

        return req;
    }

    /**
     * Stores the given string as the payload, so a null request stays null.
     */
    public static request_t createNewRequest(request_type_t req_type, String request) {
        request_t req = new request_t();
        if (req != null) {
            req.type = req_type;
            req.request = request;
        } else {
            IoTLog.e("CommandBasecreateNewRequest: create new request object failed!");
        }

        return req;
    }
    /**
     * Accepts only types whose code lies strictly between CMD_INVLID and CMD_NUM and a size above
     * 1, and returns null otherwise. The size is only checked, and the command text starts empty.
     */
    public static command_t createNewCommand(command_type_t cmd_type, int cmd_size) {
        command_t cmd  = null;

        if ((cmd_type.code <= command_type_t.CMD_INVLID.code)
                ||(cmd_type.code >= command_type_t.CMD_NUM.code)
                || (cmd_size <= 1)) {
            IoTLog.e("CommandBaseCommandBase::createNewCommand, invalid parameters!!!");
            return null;
        }

        cmd = new command_t(cmd_type);
        if (cmd != null) {
            cmd.type = cmd_type;
            cmd.cmd  = new String("");
        } else {
            IoTLog.e("CommandBase create new command object failed!");
        }

        return cmd;
    }

    /**
     * Applies the same type range check and also requires non-null content. The content becomes
     * the command text, passed to the constructor and assigned again below.
     */
    public static command_t createNewCmdByContent(command_type_t cmd_type, String content) {
        command_t cmd  = null;

        if ((cmd_type.code <= command_type_t.CMD_INVLID.code)
                ||(cmd_type.code >= command_type_t.CMD_NUM.code)
                || (content == null)) {
            IoTLog.e("CommandBase CommandBase::createNewCmdByContent, invalid parameters!!!");
            return null;
        }

        cmd = new command_t(cmd_type, content);

        if (cmd != null) {
            cmd.type = cmd_type;
            cmd.cmd  = content;
        } else {
            IoTLog.e("CommandBase create new command object with content failed!");
        }

        return cmd;
    }
}
