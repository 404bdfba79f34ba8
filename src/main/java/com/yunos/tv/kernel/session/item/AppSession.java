/*
 * Session item for an app, holding the package name and label that callers set. execute looks up
 * package info, first by resolving the label through the cached-label lookup and then, if that
 * gives none, by the stored package name. It returns whatever processText gives for the label
 * passed as full text.
 */
package com.yunos.tv.kernel.session.item;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolExtra;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.kernel.session.SessionManager;
import com.yunos.tv.utils.AppInfoUtils;
import com.yunos.tv.utils.AppUtils;

public class AppSession extends AbstractSession {
    private String mPackageName;
    private String mAppName;
    public AppSession(Context context, SessionManager mgr) {
        super(context, mgr);
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public ReturnCode execute(ProtocolData result, ProtocolExtra params) {
        String appName = mAppName;
    	PackageInfo pkgInfo = null;

        result.getIntent();
        // An empty or null label skips the label lookup and goes straight to the package-name
        // lookup.
        if (!TextUtils.isEmpty(appName)) {
            String pkgName = AppInfoUtils.getPackageNameFromCachedLabel(appName, true);
            pkgInfo = AppUtils.getPackageInfo(mContext, pkgName);
        }
        if (pkgInfo==null) {
        	pkgInfo = AppUtils.getPackageInfo(mContext, mPackageName);
        }

        return processText(result, true, appName);
    }
}
