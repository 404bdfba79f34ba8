/* Stand-in for the external-device service's key event (com.yunos.tv.exdeviceservice). */
package com.yunos.tv.exdeviceservice.keyboard;

public class DKeyEvent {
    public static class EventData {
        public int[] mKeyCodes;
        public int[] mActions;
        public int mSize;
    }

    private final EventData mData = new EventData();

    public EventData getEventData() {
        return mData;
    }
}
