/*
 * Holds bizType, bizGroup, devSecret and paramFileName as plain getters and setters.
 */
package com.alibaba.ailabs.genisdk.config;

/**
 * Values from the config's "system" section, stored without validation.
 */
public class SystemConfig {
    /**
     * Each field starts as null and stays null until its setter runs. Getters return exactly what
     * was set, including null or empty strings.
     */
    private String bizType;
    private String bizGroup;
    private String devSecret;
    private String paramFileName;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizGroup() {
        return bizGroup;
    }

    public void setBizGroup(String bizGroup) {
        this.bizGroup = bizGroup;
    }

    public String getDevSecret() {
        return devSecret;
    }

    public void setDevSecret(String devSecret) {
        this.devSecret = devSecret;
    }

    public String getParamFileName() {
        return paramFileName;
    }

    public void setParamFileName(String paramFileName) {
        this.paramFileName = paramFileName;
    }
}
