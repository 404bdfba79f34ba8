/*
 * Tracks which packages count as supported and reports the version codes of those installed.
 * onSaveRequestData builds mSupportApps from the parsed or raw server response and appends the
 * built-in defaults that are not already listed. getLocalSupportApp keeps only the packages
 * installed on the device and falls back to the defaults while mSupportApps is null. It also
 * reports the two app-store packages even when the support list leaves them out.
 */
package com.yunos.tv.cachemanager.manager;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.yunos.tv.cachemanager.model.LocalAppInfo;
import com.yunos.tv.cachemanager.utils.CommUtils;
import com.yunos.tv.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SupportAppManager extends BaseManager {

    private final List<String> mDefaultSupportApp=new ArrayList<String>(Arrays.asList("com.yunos.tv.yingshi.boutique",
            "com.yunos.tv.appstore", "com.ali.tv.gamecenter",
            "com.xiami.tv","com.yunos.tvtaobao","com.cibn.tv"));

    private final List<String> mAppStoreList = new ArrayList<String>(Arrays.asList(
            "com.ali.tv.gamecenter", "com.yunos.tv.appstore"));
    
    private List<String> mSupportApps;
    
    private List<String> getSupportAppInfo() {
        return mSupportApps;
    }
    
    /**
     * Packages found in the first pass are removed from packageList, which is the mAppStoreList
     * field itself, so a removal lasts across calls; the second pass adds the remaining store
     * packages that are installed. For example, with appstore in the list and gamecenter not, both
     * are reported once.
     */
    public List<LocalAppInfo> getLocalSupportApp() {
        List<String> list1 = getSupportAppInfo();
        List<LocalAppInfo> list = new ArrayList<LocalAppInfo>();
        List<String> packageList = mAppStoreList;
        int versionCode = 0;
        if (list1 == null) {
            list1 = new ArrayList<String>();
            for (String packageName : mDefaultSupportApp) {
                if (!TextUtils.isEmpty(packageName)) {                
                    list1.add(packageName);
                }
            }
        }
        if (list1 != null) {
            for (String packageName : list1) {
                PackageInfo pkInfo = AppUtils.getPackageInfo(mContext, packageName);
                if (pkInfo != null) {
                    versionCode = pkInfo.versionCode;
                    LocalAppInfo la = new LocalAppInfo(packageName, versionCode);
                    list.add(la);
                    if (packageList.contains(packageName)) {
                        packageList.remove(packageName);
                    }
                }
            }
        }
        for (String packageName : packageList) {
            PackageInfo pkInfo = AppUtils.getPackageInfo(mContext, packageName);
            if (pkInfo != null) {
                versionCode = pkInfo.versionCode;
                LocalAppInfo la = new LocalAppInfo(packageName, versionCode);
                list.add(la);
            }
        }
        return list;
    }
    
    
    @Override
    public void onRequestData() {
       //no need to implements
    }

    @Override
    String onGetLocalSavedKey() {
        return "SupportApp";
    }

    @Override
    public void onSaveRequestData(JSONObject responseData, Object parseData, boolean result) {
        super.onSaveRequestData(responseData, parseData, result);
        List<String> supportApps = (List<String>)parseData;
        if (responseData != null && supportApps == null) {
            supportApps = CommUtils.parseSupportPackageInfo(responseData);
        }

        Set<String> setUrl = new HashSet<String>();
        if (supportApps == null) {
            supportApps = new ArrayList<String>();
        } else {
            for (String url : supportApps) {
                if (!TextUtils.isEmpty(url)) {
                    setUrl.add(url);
                }
            }
        }
        for (String url : mDefaultSupportApp) {
            if (!TextUtils.isEmpty(url)) {
                if (!setUrl.contains(url)) {
                    supportApps.add(url);
                }
            }
        }
        mSupportApps=supportApps;        
    }

}
