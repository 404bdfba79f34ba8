/*
 * Callback contract that hands a listener a non-null string once it is ready.
 */
package com.alibaba.ailabs.tg.idc.mmp;

import android.support.annotation.NonNull;

public class MmpDef {
    public interface IMmpNumberBizListener {
        void onMmpNumberReady(@NonNull String asrMmpNumber);
    }
}
