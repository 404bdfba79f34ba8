package com.yunos.tv.kernel.adapter;

/**
 * <b>概要：获取sdk配置接口</b>
 */

public interface IConfigInfo {

    /**
     * 获取语言种类描述
     */
    public String getLanguageDes();

    /**
     * 获取运行模式
     */
    public String getModeDes();
}
