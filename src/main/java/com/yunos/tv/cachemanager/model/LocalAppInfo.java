package com.yunos.tv.cachemanager.model;

/**
 * An installed supported app: its package name and installed versionCode.
 */
public class LocalAppInfo {
    public String packageName;
    public int versionCode;

    public LocalAppInfo(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "LocalAppInfo{" + "packageName='" + packageName + '\'' + ", versionCode=" + versionCode + '}';
    }
}
