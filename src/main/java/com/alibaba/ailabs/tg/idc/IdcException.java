/*
 * A checked exception for IDC errors that also writes its message to the error log as soon as it
 * is built, using this instance's log tag.
 */
package com.alibaba.ailabs.tg.idc;

import com.alibaba.ailabs.tg.share.all.utils.LogEx;

public class IdcException extends Exception {
    private String tag() {
        return LogEx.tag(this);
    }

    public IdcException(String exception) {
        super(exception);

        LogEx.e(tag(), "IdcException, msg: " + exception);
    }

    private static final long serialVersionUID = 7174226747601427359L;
}
