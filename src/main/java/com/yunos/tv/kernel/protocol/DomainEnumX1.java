/*
 * Maps extra domain keys to Chinese display names. getDomainEnum matches the exact, case-sensitive
 * constant name and returns UNKNOWN for null, empty or unmatched input; for example, "MEMO" gives
 * UNKNOWN.
 */
package com.yunos.tv.kernel.protocol;

import android.text.TextUtils;

public enum DomainEnumX1 {
    UNKNOWN("未知"),//UNKNOWN
    takeout("外卖"),
    film_news("影讯"),
    memo("提醒");
    private String name;

    DomainEnumX1(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static DomainEnumX1 getDomainEnum(String name) {
        try{
            if(!TextUtils.isEmpty(name))
                return DomainEnumX1.valueOf(name);
        }catch(Exception ex) {

        }
        return UNKNOWN;
    }
}
