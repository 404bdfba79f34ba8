package com.yunos.tv.kernel.protocol;

import android.text.TextUtils;

/**
 * Domain categories. Each constant carries a display name.
 */
public enum DomainEnum {
    UNKNOWN("未知"),//UNKNOWN
    TV_LIVE("电视频道"),//TV_LIVE
    VIDEO("视频"),//VIDEO
    MUSIC("音乐"),//MUSIC
    KALA_OK("K歌"),//KALA_OK
    APP("应用&游戏"),//APP
    SHOPPING("购物"),//SHOPPING
    WEATHER("天气"),//WEATHER
    CHARGE("充值"),//CHARGE
    PHONE("通话"),//PHONE
    TICKET("票务"),//TICKET
    CHAT("聊天"),//CHAT
    COMMAND("命令"),//COMMAND
    MATH("算术"),//MATH
    CALENDAR("日期"),//CALENDAR
    POEM("诗歌"),//POEM
    AI_OTHERS("AI其他领域");//AI_OTHERS
    private String name;

    DomainEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches the constant name, such as "WEATHER", not the display name. Matching is
     * case-sensitive, so "weather" gives UNKNOWN, as do null, empty or unknown names.
     */
    public static DomainEnum getDomainEnum(String name) {
        try{
            if(!TextUtils.isEmpty(name))
                return DomainEnum.valueOf(name);
        }catch(Exception ex) {

        }
        return UNKNOWN;
    }
}
