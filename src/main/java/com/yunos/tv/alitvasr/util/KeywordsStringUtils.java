/*
 * Saves app lists per form type through CommSharedPref, with one static lock around every read,
 * update and clear so they cannot interleave. Lists are stored as sets, so saving [a, b, a] reads
 * back as two entries in no set order.
 */
package com.yunos.tv.alitvasr.util;

import android.content.Context;

import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.yunos.tv.alitvasr.preference.CommSharedPref;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 保存首页卡片上app的列表
 */
public class KeywordsStringUtils {

    /**
     * Class-wide, so it serialises calls from every Context and thread in the process.
     */
    private static Object lock = new Object();

    public static void clearHomeShellAppList(Context context) {
        synchronized (lock) {
            CommSharedPref.deleteAllAliHomeShellInfos(context);
        }
    }

    public static Set<String> getHomeShellFormList(Context context) {
        synchronized (lock) {
            Set<String> formList = CommSharedPref.getAliHomeShellInfoKey(context);
            return formList;
        }
    }

    public static void updateHomeShellAppList(Context context, String formType, ArrayList<String> appList) {
        LogEx.d("KeywordsStringUtils", "updateHomeShellAppList: formType:" + formType+ ", appList:"+appList.size());
        synchronized (lock) {
            // appList must be non-null, since its size is already read for the log line above.
            CommSharedPref.updateAliHomeShellInfo(context, formType, new HashSet<String>(appList));
            LogEx.d("KeywordsStringUtils", "updateHomeShellAppList: formType:" + formType+ ", appList:"+appList.size());
        }
    }

    public static ArrayList<String> getHomeShellAppList(Context context, String formType) {
        synchronized (lock) {
            Set<String> set = CommSharedPref.getAliHomeShellInfo(context, formType);
            ArrayList<String> appList = null;
            // When nothing is stored for the form type, the method returns null rather than an
            // empty list, so callers must check for it.
            if (set != null) {
                appList = new ArrayList<>(set);
            }
            return appList;
        }
    }
}
