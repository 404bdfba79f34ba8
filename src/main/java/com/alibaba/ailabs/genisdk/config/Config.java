/*
 * Holds the SDK configuration as a process-wide singleton filled by init. init takes vendor and
 * MAC from SystemInfo and loads a JSON config, from the app files directory if present there and
 * otherwise from the asset of the same name. It builds the system, server and feature-list
 * sections, then reads uuid and access token from a parameter file through native decryption.
 * storeParams writes the parameters back through native encryption to the same file, so init must
 * have run first to set systemConfig.
 */
package com.alibaba.ailabs.genisdk.config;

import android.content.res.AssetManager;

import com.alibaba.ailabs.genisdk.utils.FileUtil;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;

public class Config {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile Config instance;
    private String vendor;
    private String macAddress;
    private String environment;
    private SystemConfig systemConfig;
    private ServerConfig serverConfig;
    private ParamConfig paramConfig;
    private FeatureListConfig featureListConfig;

    private Config() {

    }

    public static Config getInstance() {
        if (instance == null) {
            synchronized (Config.class) {
                if (instance == null) {
                    instance = new Config();
                }
            }
        }
        return instance;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getVendor() {
        return vendor;
    }

    public String getEnvironment() {
        return environment;
    }

    public SystemConfig getSystemConfig() {
        return systemConfig;
    }

    public void setSystemConfig(SystemConfig systemConfig) {
        this.systemConfig = systemConfig;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    public ParamConfig getParamConfig() {
        return paramConfig;
    }

    public void setParamConfig(ParamConfig paramConfig) {
        this.paramConfig = paramConfig;
    }

    public FeatureListConfig getFeatureListConfig() {
        return featureListConfig;
    }

    public void setFeatureListConfig(FeatureListConfig featureListObject) {
        this.featureListConfig = featureListObject;
    }

    public void init(String fileName) throws IOException {
        this.vendor = SystemInfo.getVendor();
        this.macAddress = SystemInfo.getWifiMac();
        // A file in the files directory takes precedence over the bundled asset, so a copy written
        // there replaces the default config.
        File file = new File(SystemInfo.getContext().getFilesDir().getAbsolutePath() + "/" + fileName);
        String configJson = null;
        if (file.exists()) {
            configJson = FileUtil.readFile(file.getAbsolutePath());
        } else {
            AssetManager assetManager = SystemInfo.getContext().getAssets();
            // assetManager.open throws IOException when the asset is missing, and init passes that
            // on to its caller.
            configJson = FileUtil.readFile(assetManager.open(fileName));
        }
        LogUtils.d("init->config loaded, length=" + (configJson == null ? 0 : configJson.length()),Config.class);
        // The "system", "ai_cloud" and "featureList" sections are read without null checks. A
        // missing section, or a missing port, use_ssl or feature key unboxed into a primitive
        // setter, ends init with NullPointerException.
        JSONObject configObject = JSONObject.parseObject(configJson);
        environment = configObject.getString("environment");
        //===system===
        systemConfig = new SystemConfig();
        JSONObject systemObject = configObject.getJSONObject("system");
        systemConfig.setBizType(systemObject.getString("biz_type"));
        systemConfig.setBizGroup(systemObject.getString("biz_group"));
        systemConfig.setDevSecret(systemObject.getString("dev_secret"));
        systemConfig.setParamFileName(systemObject.getString("param_file"));
        //===ai cloud===
        serverConfig = new ServerConfig();
        JSONObject serverObject = configObject.getJSONObject("ai_cloud");
        serverConfig.setPort(serverObject.getInteger("port"));
        serverConfig.setUseSsl(serverObject.getBoolean("use_ssl"));
        serverConfig.setProtocolVer(serverObject.getString("protocol_ver"));
        serverConfig.setCaPath(serverObject.getString("ca_path"));
        serverConfig.setServer(serverObject.getString("server"));
        //====featureList
        featureListConfig = new FeatureListConfig();
        JSONObject featureListObject = configObject.getJSONObject("featureList");
        featureListConfig.setAskCmdQueue(featureListObject.getInteger("askCmdQueue"));
        featureListConfig.setClockTimer(featureListObject.getInteger("clockTimer"));
        featureListConfig.setCountDown(featureListObject.getInteger("countDown"));
        featureListConfig.setDeviceSetting(featureListObject.getInteger("deviceSetting"));
        featureListConfig.setIotSubDevice(featureListObject.getInteger("iotSubDevice"));
        featureListConfig.setOtaUpdate(featureListObject.getInteger("otaUpdate"));
        featureListConfig.setUtpControl(featureListObject.getInteger("utpControl"));
        featureListConfig.setVoiceMessage(featureListObject.getInteger("voiceMessage"));
        //===param
        paramConfig = new ParamConfig();
        // The param file name comes from system.param_file and is resolved under the files
        // directory, never the assets.
        String paramContent = decryptFromAbsolutePath(SystemInfo.getContext().getFilesDir().getAbsolutePath() + "/" + systemConfig.getParamFileName());
        LogUtils.d("init->paramContent present=" + (paramContent != null),Config.class);
        // When decryption yields null, paramConfig keeps a null uuid and token and the "guest"
        // user id.
        if (paramContent != null) {
            JSONObject paramObject = JSONObject.parseObject(paramContent);
            paramConfig.setUuid(paramObject.getString("uuid"));
            paramConfig.setAccessToken(paramObject.getString("accessToken"));
        }
    }


    public void storeParams() {
        // fastjson serializes through the getters, while init reads back only uuid and
        // accessToken.
        String paramContent = JSONObject.toJSONString(paramConfig);
        LogUtils.d("storeParams",Config.class);
        encryptToAbsolutePath(SystemInfo.getContext().getFilesDir() + "/" + systemConfig.getParamFileName(), paramContent);
    }


    static {
        // Runs when the class is initialized and links the two native methods below. A failed load
        // throws UnsatisfiedLinkError.
        System.loadLibrary("securejni");
    }

    private native void encryptToAbsolutePath(String absPath, String content);

    private native String decryptFromAbsolutePath(String absPath);


}
