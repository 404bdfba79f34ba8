/*
 * Front for an IdcModule that moves work to the main thread: setters cache the module name,
 * version and listener under a lock so getters answer at once on the calling thread, and every
 * operation is also posted as a message to a main-looper Handler whose callback calls the matching
 * IdcModule method. The IdcModule is thus used only on the main thread, in the order calls were
 * made. Unlike AssistantManager, no pending messages are removed, so repeated calls all run.
 * Results from IdcModule are never passed back to callers.
 */
package com.alibaba.ailabs.tg.rmcs.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.alibaba.ailabs.tg.rmcs.srv.IdcModule;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcClientListener;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcVConnPacket;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

public class IIdcModuleClient implements Handler.Callback{
    /**
     * Guards only the three cached fields; the IdcModule itself is not locked.
     */
    private final Object mLocker = new Object();

    private String mModuleName;
    private int mModuleVer;
    private IIdcClientListener mClientListener;

    private static final int MSG_setModuleInfo = 1;
    private static final int MSG_setClientListener = 2;
    private static final int MSG_publish = 3;
    private static final int MSG_terminateIf = 4;
    private static final int MSG_closeClientIf = 5;
    private static final int MSG_sendVConnData = 6;
    private static final int MSG_broadcastVConnData = 7;


    private String tag(){
        return LogEx.tag(this);
    }

    private IdcModule mModule = new IdcModule();


    /**
     * This object is the callback, so handleMessage below runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);

    private void sendMsg(int msgId, int arg1, int arg2, Object obj) {
        // Message.obtain takes a message from the pool; sendToTarget queues it on mHandler.
        Message m = Message.obtain(mHandler, msgId, arg1, arg2, obj);
        m.sendToTarget();
    }

    public void setModuleInfo(String moduleDesc, int moduleVer){
        synchronized (mLocker){
            this.mModuleName = moduleDesc;
            this.mModuleVer = moduleVer;
        }
        // The version rides in arg1 and the name in obj.
        sendMsg(MSG_setModuleInfo, moduleVer, 0,  moduleDesc);
    }

    public void setClientListener(IIdcClientListener l) {
        synchronized (mLocker) {
            mClientListener = l;
        }
        sendMsg(MSG_setClientListener, 0, 0, l);
    }

    public String getModuleName() {
        synchronized (mLocker) {
            return mModuleName;
        }
    }

    public int getModuleVersion() {
        synchronized (mLocker) {
            return mModuleVer;
        }
    }

    public IIdcClientListener getClientListener() {
        synchronized (mLocker) {
            return mClientListener;
        }
    }

    public void publish() {
        sendMsg(MSG_publish, 0, 0, null);
    }

    public boolean terminateIf() {
        // Returns true at once, before the termination has been processed.
        sendMsg(MSG_terminateIf, 0, 0, null);
        return true;
    }

    public boolean closeClientIf(int connId) {
        // connId travels in arg1; the return value is always true whatever the module later does.
        sendMsg(MSG_closeClientIf, connId, 0, null);
        return true;
    }

    //发送数据
    public void sendVConnData(IIdcVConnPacket data, int connId) throws RemoteException{
        // Only queues the packet; this body never throws the declared RemoteException.
        sendMsg(MSG_sendVConnData, connId, 0, data);
    }

    //发送广播
    public void broadcastVConnData(IIdcVConnPacket data) {
        sendMsg(MSG_broadcastVConnData, 0, 0, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any Throwable from the module is printed and swallowed, so one failing command does not
        // stop later messages; the message is always reported as handled.
        try {
            switch (msg.what) {
                case MSG_setModuleInfo: {
                    final int moduleVer = msg.arg1;
                    final String desc = (String) msg.obj;
                    mModule.setModuleInfo(desc, moduleVer, false);
                }
                break;

                case MSG_setClientListener: {
                    final IIdcClientListener il = (IIdcClientListener) msg.obj;
                    mModule.setClientListener(il);
                }
                break;

                case MSG_publish:
                    mModule.publish();
                    break;

                case MSG_terminateIf:
                    mModule.terminateIf();
                    break;

                case MSG_closeClientIf: {
                    final int connId = msg.arg1;
                    mModule.closeClientIf(connId);
                }
                break;

                case MSG_sendVConnData: {
                    final int connId = msg.arg1;
                    final IIdcVConnPacket data = (IIdcVConnPacket) msg.obj;
                    mModule.sendVConnData(data, connId);
                }
                break;

                case MSG_broadcastVConnData: {
                    final IIdcVConnPacket data = (IIdcVConnPacket) msg.obj;
                    mModule.broadcastVConnData(data);
                }
                break;
            }
        }catch (Throwable ex){
            ex.printStackTrace();
        }
        return true;
    }
}
