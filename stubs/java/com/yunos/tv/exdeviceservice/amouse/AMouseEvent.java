/* Stand-in for the external-device service's mouse event (com.yunos.tv.exdeviceservice). */
package com.yunos.tv.exdeviceservice.amouse;

public class AMouseEvent {
    public static class EventData {
        public int mPosX;
        public int mPosY;
        public int[] mKeyStates;
    }

    private final EventData mData = new EventData();

    public EventData getEventData() {
        return mData;
    }
}
