/* Stand-in for the external-device service's sensor event (com.yunos.tv.exdeviceservice). */
package com.yunos.tv.exdeviceservice.sensor;

public class MSensorEvent {
    public static class EventData {
        public float[] mAxisValues;
    }

    private final EventData mData = new EventData();

    public EventData getEventData() {
        return mData;
    }
}
