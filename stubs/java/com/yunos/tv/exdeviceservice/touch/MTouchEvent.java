/* Stand-in for the external-device service's multi-touch event (com.yunos.tv.exdeviceservice). */
package com.yunos.tv.exdeviceservice.touch;

public class MTouchEvent {
    public static class EventData {
        public int mAction;
        public int mActionIndex;
        public int mPointCount;
        public int[] mPointIds;
        public int[] mPosXs;
        public int[] mPosYs;
    }

    private final EventData mData = new EventData();

    public EventData getEventData() {
        return mData;
    }

    /** Every point has an id and a position, and the action's index is one of the points. */
    public boolean checkValid() {
        EventData d = mData;
        int n = d.mPointCount;
        return n > 0 && d.mPointIds != null && d.mPosXs != null && d.mPosYs != null
                && d.mPointIds.length >= n && d.mPosXs.length >= n && d.mPosYs.length >= n
                && d.mActionIndex >= 0 && d.mActionIndex < n;
    }
}
