/* Stand-in for the external-device service's single-touch event (com.yunos.tv.exdeviceservice). */
package com.yunos.tv.exdeviceservice.touch;

public class STouchEvent {
    public static class EventData {
        public int mtype;
        public int mPosX;
        public int mPosY;
    }

    private final EventData mData = new EventData();

    public EventData getEventData() {
        return mData;
    }
}
