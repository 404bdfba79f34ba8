package com.yunos.tv.alitvasr.sdk;

import android.content.Intent;
import android.text.TextUtils;

/**
 * An app's wish for a function key, from the extras of CoreService's start intent or the
 * com.yunos.tv.mkey.Interested broadcast: keyCode, interested (false unregisters; default true),
 * and what to start on the key: packageName + className, or the action; actionType "service"
 * starts a service, anything else an activity.
 */
public class FnKeyInfo {
    public static final String EXTRA_KEY_CODE = "keyCode";
    public static final String EXTRA_INTERESTED = "interested";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_CLASS_NAME = "className";
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_ACTION = "action";

    private final int mKeyCode;
    private final boolean mInterested;
    private final String mPackageName;
    private final String mClassName;
    private final String mActionType;
    private final String mAppAction;

    public FnKeyInfo(Intent intent) {
        mKeyCode = intent.getIntExtra(EXTRA_KEY_CODE, -1);
        mInterested = intent.getBooleanExtra(EXTRA_INTERESTED, true);
        mPackageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        mClassName = intent.getStringExtra(EXTRA_CLASS_NAME);
        mActionType = intent.getStringExtra(EXTRA_ACTION_TYPE);
        mAppAction = intent.getStringExtra(EXTRA_ACTION);
    }

    /** A key code, and for a registration something to start. */
    public boolean isValid() {
        if (mKeyCode <= 0) {
            return false;
        }
        return !mInterested || !TextUtils.isEmpty(mAppAction)
                || (!TextUtils.isEmpty(mPackageName) && !TextUtils.isEmpty(mClassName));
    }

    public boolean isInterested() {
        return mInterested;
    }

    public int getKeyCode() {
        return mKeyCode;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getActionType() {
        return mActionType;
    }

    public String getAppAction() {
        return mAppAction;
    }
}
