/*
 * Acts as the top-level IUIManager that routes speech and device events to one of several dialogs.
 * At construction it clears the stored remote-connection flag and has DialogFactory fill
 * mDialogMap with a dialog per registered type. A recording start picks the remote or TV main
 * dialog by session id, hides the others and makes it mMainDialog; later record, stream, result
 * and hide calls go only to that dialog and are dropped while it is null. onLowMemory drops every
 * dialog, and a device status arriving with no main dialog rebuilds them.
 */
package com.yunos.tv.baseui;

import android.content.Context;
import android.content.SharedPreferences;

import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.kernel.session.SessionID;
import com.yunos.tv.kernel.ui.IUIListener;
import com.yunos.tv.kernel.ui.IUIManager;
import com.yunos.tv.utils.AppLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MainDialogManager implements IUIManager {
    private static final String TAG = "MainDialogManager";
    private Context mContext;
    /**
     * Dialog chosen at the last recording start; null before any recording and after onLowMemory.
     */
    private IUIManager mMainDialog;

    public static final String CLIENT_CONNECT_BROADCAST_NAME = "com.yunos.tv.asr.CLIENT_CONNECT";
    public static final String REMOTE_CONNECT_STATUS = "remote_connect_status";

    /**
     * Kept so that dialogs, which receive this manager as their listener argument, can fetch it
     * through getIUIListener.
     */
    private IUIListener mListener;

    // TV,Remote自己的最上层ui manager的集合
    private HashMap<Integer, IUIManager> mDialogMap = new HashMap<Integer, IUIManager>();

    public MainDialogManager(Context context) {
        this.mContext = context;

        // 启动时重置遥控连接状态
        SharedPreferences sp = mContext.getSharedPreferences(CLIENT_CONNECT_BROADCAST_NAME, 0);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(REMOTE_CONNECT_STATUS, false);
            editor.commit();
        }
        // Runs after the preference reset; dialogs are built with this instance as their listener,
        // so they exist once construction returns.
        init();
    }

    @Override
    public void onRecordStart(final int sessionId) {
        AppLog.d(TAG, "onRecordStart.");
        // Remote speaker sessions get the remote main dialog; every other session id gets the TV
        // one.
        if (SessionID.isRemoteSpeakerDevices(sessionId)) {
            mMainDialog = getDialogAndClearOthers(DialogFactory.DIALOG_TYPE_REMOTE_MAIN);
            AppLog.d(TAG, "is RemoteSpeakerDevices:  " + mMainDialog);
        } else {
            mMainDialog = getDialogAndClearOthers(DialogFactory.DIALOG_TYPE_TV_MAIN);
            AppLog.d(TAG, "is not RemoteSpeakerDevices:  " + mMainDialog);
        }

        if (mMainDialog != null) {
            mMainDialog.onRecordStart(sessionId);
        }
    }

    @Override
    public void onVolume(int sessionId, int volume) {
        AppLog.d(TAG, "onVolume. volume = " + volume);
        if (mMainDialog != null) {
            mMainDialog.onVolume(sessionId, volume);
        }
    }

    @Override
    public void onStreaming(int sessionId, String streamText, boolean isFinish) {
        AppLog.d(TAG, "onStreaming. streamText = " + streamText + ";isFinish = " + isFinish);
        if (mMainDialog != null) {
            mMainDialog.onStreaming(sessionId, streamText, isFinish);
        }
    }

    @Override
    public void onRecordStop(int sessionId) {
        AppLog.d(TAG, "onRecordStop.");
        if (mMainDialog != null) {
            mMainDialog.onRecordStop(sessionId);
        }
    }

    @Override
    public void onRecognizeResult(int sessionId, final ProtocolData protocolData) {
        AppLog.d(TAG, "onRecognizeResult. protocolData = " + protocolData);
        if (mMainDialog != null) {
            mMainDialog.onRecognizeResult(sessionId, protocolData);
        }
    }

    @Override
    public void initMainDialog() {
        AppLog.d(TAG, "initMainDialog.");
        if (mMainDialog == null) {

        }
    }

    @Override
    public void hideMainDialog() {
        AppLog.d(TAG, "hideMainDialog.");
        if (mMainDialog != null) {
            mMainDialog.hideMainDialog();
        }
    }

    // trim 内存
    @Override
    public void onLowMemory() {

        // Once this is null, record, stream, result and hide callbacks are dropped until the next
        // recording start picks a dialog.
        mMainDialog = null;
        // 回收所有的dialog map
        Set<Integer> set = mDialogMap.keySet();
        Iterator<Integer> iter = set.iterator();
        while (iter.hasNext()) {
            Integer key = iter.next();
            IUIManager mDialog = mDialogMap.get(key);
            if (mDialog != null) {
                mDialog.onLowMemory();
            }
        }
        // With the map empty, the next recording start creates only its own dialog, while a device
        // status arriving first rebuilds all of them.
        mDialogMap.clear();

        AppLog.e(TAG, "onLowMemory: " + this);

    }

    @Override
    public boolean isOnLowMemory() {

        // Reports true whenever no main dialog is showing, including when none has been chosen.
        return !isMainDialogShowing();

    }

    @Override
    public boolean isMainDialogShowing() {
        return mMainDialog != null ? mMainDialog.isMainDialogShowing() : false;
    }

    @Override
    public ReturnCode onPretreatedResult(int sessionId, ProtocolData protocoData, String domain, String command, JSONObject object, String text) {
        // With no main dialog the result is CONTINUE.
        return mMainDialog != null ? mMainDialog.onPretreatedResult(sessionId, protocoData, domain, command, object, text) : ReturnCode.CONTINUE;
    }

    @Override
    public void setUIListener(IUIListener listener) {
        mListener = listener;
    }

    public IUIListener getIUIListener() {
        return mListener;
    }

    @Override
    public void onDeviceStatus(int type, Object msgObj, int cid) {
        AppLog.d(TAG, "onDeviceStatus status:" + type + " ;data = " + msgObj + " ;cid= " + cid);
        // Type 2 only hides the main dialog; every other type goes to the main dialog if one
        // exists, or otherwise to each distinct dialog in the map.
        switch (type) {
        case 2:
            dealScreenClear();
            break;
        default:
            AppLog.d(TAG, "default status:" + type + " ;data = " + msgObj + " ;cid= " + cid + " ;mMainDialog=" + mMainDialog);
            if (mMainDialog != null) {
                mMainDialog.onDeviceStatus(type, msgObj, cid);
            } else {

                if (mDialogMap.size() == 0) {
                    this.init();
                }
                // 遍历集合中所有的maindialog
                // A dialog shared by several types is told once.
                Set<IUIManager> told = new HashSet<IUIManager>();
                Iterator<Map.Entry<Integer, IUIManager>> iter = mDialogMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Integer, IUIManager> entry = iter.next();
                    Integer key = entry.getKey();
                    IUIManager mDialog = entry.getValue();
                    // HashSet.add returns false for an instance already notified, which skips the
                    // repeat call.
                    if (mDialog != null && told.add(mDialog)) {
                        mDialog.onDeviceStatus(type, msgObj, cid);
                    }
                }
            }
            break;
        }
    }

    // 清屏时隐藏主界面
    private void dealScreenClear() {
        AppLog.d(TAG, "dealScreenClear.");
        hideMainDialog();
    }

    private void init() {
        DialogFactory.creatAllDialog(mDialogMap, mContext, this);
    }

    /**
     * Hides every dialog other than the one for type, then returns that dialog, creating and
     * storing it if absent, and records type as DialogFactory's current type.
     */
    private IUIManager getDialogAndClearOthers(int type) {
        AppLog.d(TAG, "getDialogAndClearOthers.");
        // 遍历集合中所有的maindialog，执行dismiss
        Iterator<Map.Entry<Integer, IUIManager>> iter = mDialogMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, IUIManager> entry = iter.next();
            Integer key = entry.getKey();
            // A dialog shared with the chosen type is not hidden.
            if (key.intValue() != type && entry.getValue() != mDialogMap.get(type)) {
                IUIManager mDialog = entry.getValue();
                if (mDialog != null) {
                    mDialog.hideMainDialog();
                }
            }
        }

        IUIManager mainDialogInterface = mDialogMap.get(type);
        // A failed creation stores null under the type, so the next call for that type tries
        // again.
        if (mainDialogInterface == null) {
            mainDialogInterface = DialogFactory.createDialog(type, mContext, this);
            mDialogMap.put(type, mainDialogInterface); // 如果map中没有就创建，并添加到Map中
        }

        DialogFactory.setCurDialogType(type);
        return mainDialogInterface;
    }

    @Override
    public int getDialogCid() {
        return -1;
    }
}
