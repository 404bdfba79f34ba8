package com.alibaba.ailabs.tg.rmcs;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.ailabs.tg.idc.IdcConst;

/**
 * State shared by the LAN server; it all lives on the main looper.
 */
public class Global {
    public static String mUserId;
    /** The port of the connection acceptor; Acceptor sets it only when it moved off this one. */
    public static int mPort = IdcConst.IDC_TCP_PORT_2;
    /** -1 = no module yet; the announcement leaves it out. */
    public static int mModuleId = -1;
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    public static int mNextIdcModuleID;
    public static int mNextIdcClientID;
}
