/*
 * Copies an Object array into a new array whose runtime element type is cls.
 */
package com.alibaba.ailabs.tg.share.all.utils;

import java.lang.reflect.Array;

public class ArrUtil {
    @SuppressWarnings("unchecked")
    public static <T> T[] safeConvertArr(Object[] arr, Class<? extends T> cls) {
        AssertEx.logic(arr != null);

        T[] tarr = (T[]) Array.newInstance(cls, arr.length);
        for (int i = 0; i < tarr.length; ++i) {
            // Class.cast throws ClassCastException for an element of the wrong type and passes
            // nulls through.
            tarr[i] = cls.cast(arr[i]);
        }

        return tarr;
    }

}
