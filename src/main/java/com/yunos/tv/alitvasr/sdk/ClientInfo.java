/*
 * Holds one client's package name, callback and its show-UI, result and ASR modes, and moves them
 * across a binder as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order: package, callback binder, show-UI flag, result mode, ASR mode, extra. The package
 * and callback are fixed, and the three modes have setters. The extra string is only ever set by
 * reading a parcel.
 */
package com.yunos.tv.alitvasr.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.yunos.tv.alitvasr.IAliTVASRCallback;

/**
 * One registered client of CoreService's IAliTVASR: its package, callback and the modes it set.
 * IServer hands it across a binder, so the callback travels as a strong binder.
 */
public class ClientInfo implements Parcelable {
    private final String mPackageName;
    private final IAliTVASRCallback mCallback;
    private boolean mShowUI;
    private int mResultMode;
    private int mAsrMode;
    /**
     * Only the Parcel constructor assigns it; a ClientInfo built by the public constructor carries
     * null here and writes null.
     */
    private String mExtra;

    public ClientInfo(String packageName, IAliTVASRCallback callback, boolean showUI, int resultMode, int asrMode) {
        mPackageName = packageName;
        mCallback = callback;
        mShowUI = showUI;
        mResultMode = resultMode;
        mAsrMode = asrMode;
    }

    protected ClientInfo(Parcel in) {
        mPackageName = in.readString();
        // The callback crosses as a strong binder; asInterface turns it back into a callback, or
        // null when a null binder was written.
        mCallback = IAliTVASRCallback.Stub.asInterface(in.readStrongBinder());
        // Parcel has no plain boolean, so the flag travels as an int: any non-zero value reads as
        // true.
        mShowUI = in.readInt() != 0;
        mResultMode = in.readInt();
        mAsrMode = in.readInt();
        mExtra = in.readString();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public IAliTVASRCallback getCallback() {
        return mCallback;
    }

    public boolean isShowUI() {
        return mShowUI;
    }

    public void setShowUI(boolean showUI) {
        mShowUI = showUI;
    }

    public int getResultMode() {
        return mResultMode;
    }

    public void setResultMode(int resultMode) {
        mResultMode = resultMode;
    }

    public int getAsrMode() {
        return mAsrMode;
    }

    public void setAsrMode(int asrMode) {
        mAsrMode = asrMode;
    }

    public String getExtra() {
        return mExtra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        IBinder binder = mCallback != null ? mCallback.asBinder() : null;
        dest.writeStrongBinder(binder);
        dest.writeInt(mShowUI ? 1 : 0);
        dest.writeInt(mResultMode);
        dest.writeInt(mAsrMode);
        dest.writeString(mExtra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel in) {
            return new ClientInfo(in);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ClientInfo{packageName=" + mPackageName + ", showUI=" + mShowUI + ", resultMode=" + mResultMode
                + ", asrMode=" + mAsrMode + ", callback=" + mCallback + "}";
    }
}
