/*
 * Carries no fields: writeToParcel writes nothing and createFromParcel reads nothing, so any
 * instance crosses a binder as an empty parcel and arrives as a fresh blank object.
 */
package com.yunos.tv.alitvasr.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The key event parameter of ISendData.sendKeyEvent, which CoreService ignores; it carries nothing.
 */
public class VKeyEvent implements Parcelable {

    public VKeyEvent() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VKeyEvent> CREATOR = new Creator<VKeyEvent>() {
        @Override
        public VKeyEvent createFromParcel(Parcel in) {
            return new VKeyEvent();
        }

        @Override
        public VKeyEvent[] newArray(int size) {
            return new VKeyEvent[size];
        }
    };
}
