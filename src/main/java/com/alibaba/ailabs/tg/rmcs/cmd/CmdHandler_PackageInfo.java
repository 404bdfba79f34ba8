/*
 * Answers a package-info request. It looks up the requested package among the installed packages
 * and sends back a response with the package name, whether it exists, and its version code and
 * name when it is found.
 */
package com.alibaba.ailabs.tg.rmcs.cmd;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.ailabs.tg.idc.packet.IdcPacket_CmdReqBase;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PackageInfo_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PackageInfo_Resp;
import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.util.List;

public class CmdHandler_PackageInfo extends CmdHandlerBase {
    private String tag() {
        return LogEx.tag(this);
    }

    public CmdHandler_PackageInfo(Context context, int cid) {
        super(context, cid);
    }

    /**
     * Scans the full installed-package list, fetched with flags 0, and returns the first entry
     * whose packageName matches; it returns null when none matches or when the lookup throws.
     */
    private PackageInfo getPackageInfo(String packageName) {
        // Precondition: packageName must pass StrUtil.isValidStr.
        AssertEx.logic(StrUtil.isValidStr(packageName));
        try {
            List<PackageInfo> list = getContext().getPackageManager().getInstalledPackages(0);
            if (list != null) {
                for (PackageInfo info : list) {
                    if (null != info) {
                        if (packageName.equals(info.packageName)) {
                            return info;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void execute(IdcPacket_CmdReqBase reqBase) {
        super.execute(reqBase);
        IdcPacket_Cmd_PackageInfo_Req req = (IdcPacket_Cmd_PackageInfo_Req) reqBase;
        IdcPacket_Cmd_PackageInfo_Resp resp = new IdcPacket_Cmd_PackageInfo_Resp();
        PackageInfo packageInfo = getPackageInfo(req.mPkg);
        // The requested name is echoed in both outcomes.
        resp.mPkg = req.mPkg;
        if (packageInfo == null) {
            LogEx.i(tag(), "package " + req.mPkg + " not existed");
            resp.mExisted = false;
        } else {
            resp.mExisted = true;
            // Version fields are set only for a package that exists; otherwise they keep the
            // response's defaults.
            resp.mVersionCode = packageInfo.versionCode;
            resp.mVersionName = packageInfo.versionName;
        }
        sendResp(resp);
    }
}
