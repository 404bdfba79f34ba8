package com.yunos.tv.exdeviceservice.client;

import com.yunos.tv.exdeviceservice.amouse.AMouseEvent;
import com.yunos.tv.exdeviceservice.keyboard.DKeyEvent;
import com.yunos.tv.exdeviceservice.sensor.MSensorEvent;
import com.yunos.tv.exdeviceservice.touch.MTouchEvent;
import com.yunos.tv.exdeviceservice.touch.STouchEvent;

/**
 * 扩展设备类，可向系统发送事件。 amouse (绝对坐标鼠标)、 sys keyboard (系统键盘)、
 * mtouch 、stouch 和 sensor为系统事件
 */
public class EXDevice {
    /**
     * 请不要直接检测以下成员
     */
    private int mId; /* the service id of the device */

    /**
     * Package-private, so instances are created only inside this package. The id is the only
     * state, and every call forwards it to native code, which makes this object a handle.
     */
    EXDevice(int deviceId) {
        mId = deviceId;
    }

    /**
     * Rebinds the handle, so every later call on this object, from any holder, targets the new
     * service id.
     */
    void setDeviceId(int id) {
        mId = id;
    }

    /**
     * Get device service id
     * 
     */
    public int getDeviceId() {
        return mId;
    }

    /**
     * Get the device type
     * 
     * @return TYPE_XXXXX defined in EXDeviceConstants
     */
    public int getDevicetType() {
        return getDevicetTypeNative(mId);
    }

    /**
     * Get the device vendor name
     * 
     * @return device vendor name
     */
    public String getVendorName() {
        return getVendorNameNative(mId);
    }

    /**
     * Get the device product name
     * 
     * @return device product name
     */
    public String getProductName() {
        return getProductNameNative(mId);
    }

    /**
     * Get the device vendor id
     * 
     * @return device vendor id
     */
    public int getVendorId() {
        return getVendorIdNative(mId);
    }

    /**
     * Get the device product id
     * 
     * @return device product id
     */
    public int getProductId() {
        return getProductIdNative(mId);
    }

    /**
     * Get the features provided by the device driver to system application
     * 
     * @return mask of EX_DEV_Features_XXXXX defined in EXDeviceConstants
     */
    public long getDeviceFeatures() {
        return getDeviceFeaturesNative(mId);
    }

    /**
     * whether the device driver provide the specified features to system
     * application;
     * 
     * @param features
     *            XXX|XXX; EX_DEV_Features_XXXX defined in EXDeviceConstants
     * @return true if all feature exist
     */
    public boolean hasFeatures(long features) {
        // Passing A|B returns true only when the device offers both A and B.
        return hasFeaturesNative(mId, features);
    }

    /**
     * Get the device connection state
     * 
     * @return TYPE_XXXXX defined in EXDeviceConstants
     */
    public int getConnState() {
        return getDeviceConnStateNative(mId);
    }

    /**
     * Get the device power percent
     * 
     * @return percent，-1:unkown ; 0~100 battery == percent
     */
    public int getPowerPercent() {
        // Handle -1 (unknown) before treating the value as a percent.
        return getDevicePowerPercentNative(mId);
    }

    /**
     * Get value of the specified key; EX_DEV_FEATURES_DKEY
     * 
     * @param keyCode
     *            code of the key
     * @return 1: key pressed 0: key released
     */
    public int getKeyAction(int keyCode) {
        return getDKeyActionNative(mId, keyCode);
    }

    /**
     * 获取key的当前状态: EX_DEV_FEATURES_AMOUSE
     * 
     * @param keyNum
     *            amouse key
     * @return 1: key pressed 0: key released
     */
    public int getAMouseState(int keyNum) {
        return getAMouseKeyStateNative(mId, keyNum);
    }

    /**
     * get the current position of the absmouse: EX_DEV_FEATURES_AMOUSE 鼠标移动范围由
     * getAMouseMidValue决定
     * 
     * @return the X/Y position of the absmouse: 0~2*getAMouseMidValue()
     */
    public int getAMousePosX() {
        // With a mid value of 500, the position ranges from 0 to 1000 and 500 is the centre.
        return getAMousePosXNative(mId);
    }

    public int getAMousePosY() {
        return getAMousePosYNative(mId);
    }

    /**
     * the middle value of the absmouse: EX_DEV_FEATURES_AMOUSE
     * 
     * @return The center position of the absmouse
     */
    public int getAMouseMidValue() {
        return getAMouseMidValueNative(mId);
    }

    /**
     * reset the position of absmouse to the given position
     * 
     * @param posX
     *            -- present x position
     * @param posY
     *            -- present y position
     * @return true: success
     */
    public boolean resetAMousePos(int posX, int posY) {
        return resetAMousePosNative(mId, posX, posY);
    }

    /**
     * Get the value of the motion device: EX_DEV_FEATURES_JMOTION EXJSType
     * 
     * @param axis
     *            AXIS_XXXXX of the device
     * @return the value of the device
     */
    public float getJMotionValue(int axis) {
        return getJMotionValueNative(mId, axis);
    }

    /**
     * Get the value of the motion device: EX_DEV_FEATURES_MSENSOR EXSTSType
     * 
     * @param axis
     *            AXIS_XXXXX of the device
     * @return the value of the device
     */
    public float getMSensorValue(int axis) {
        return getMSensorValueNative(mId, axis);
    }

    /**
     * 获取所有方向感应器的值: EX_DEV_FEATURES_JMOTION EXJSType
     * 
     * @param axisValues
     *            AXIS_XXXXX of the device
     * @return AXIS_XXXXX count of the device
     */
    public int getJMotionValues(float[] axisValues) {
        // Native code fills the caller's array. The return value is the device's axis count, so
        // the array must be large enough for it.
        return getJMotionValuesNative(mId, axisValues);
    }

    /**
     * 获取所有的motion 感应器的值: EX_DEV_FEATURES_MSENSOR EXSTSType
     * 
     * @param axisValues
     *            AXIS_XXXXX of the device
     * @return AXIS_XXXXX count of the device
     */
    public int getMSensorValues(float[] axisValues) {
        // Same contract as getJMotionValues, applied to the motion sensor axes.
        return getMSensorValuesNative(mId, axisValues);
    }

    /**
     * set enable features
     * 
     * @param features
     *            | of EX_DEV_Features_XXX defined in EXDeviceConstants
     * @param enable
     *            true: open this features false: close this features
     * @return true: success
     * 
     */
    public boolean setEnableFeatures(long features, boolean enable) {
        return setEnableFeaturesNative(mId, features, enable);
    }

    /**
     * 
     * @param VibratorType
     *            震动器类型TYPE_XXXXX
     * @param mode
     *            设备振动模式
     * @param duration
     *            持续时间，单位ms
     * @return true: success
     */
    public boolean setVibrate(int VibratorType, int mode, long duration) {
        // The duration is in milliseconds.
        return setVibratorNative(mId, VibratorType, mode, duration);
    }

    /**
     * send userdefined data to device
     * 
     * @param data
     *            user defined data
     * @return true: success
     */
    public boolean writeUserDefinedData(byte[] data) {
        return writeUserDefinedDataNative(mId, data);
    }

    public boolean setOrientationState(boolean state) {
        return setOrientationStateNative(mId, state);
    }

    /**
     * Enable/Disable the didicated mouse device: EX_DEV_TYPE_MOUSE
     * 
     * @return true: success
     * 
     * 
     */
    public boolean setEnableSysMouse(boolean bEnable) {
        return setEnableSysMouseNative(mId, bEnable);
    }

    /**
     * Send key event: EX_DEV_FEATURES_SYS_KEYBOARD
     * 
     * @param keyEvent
     *            key event
     * @return true: success
     */
    public boolean sendSysKeyEvent(DKeyEvent keyEvent) {
        // A null event returns false without reaching native code. Key codes and actions go down
        // as parallel arrays, with mSize telling native code how many entries to use.
        if (null == keyEvent)
            return false;
        return sendSysKeyEventNative(mId, keyEvent.getEventData().mKeyCodes,
                keyEvent.getEventData().mActions,
                keyEvent.getEventData().mSize);
    }

    /**
     * Send the mouse Event: EX_DEV_FEATURES_SYS_MOUSE
     * 
     * @param mouseEvent
     *            key state
     * @return true: success;
     */

    public boolean sendSysMouseEvent(AMouseEvent mouseEvent) {
        if (null == mouseEvent) {
            return false;
        }

        // A null event returns false. The position and the key-state array are sent together as
        // one event.
        return sendSysMouseEventNative(mId, mouseEvent.getEventData().mPosX,
                mouseEvent.getEventData().mPosY,
                mouseEvent.getEventData().mKeyStates);
    }

    /**
     * Send single touch screen event: EX_DEV_FEATURES_SYS_STOUCH
     * 
     * @param touchEvent
     *            touch event
     * @return true: success;
     */
    public boolean sendSysSTouchEvent(STouchEvent touchEvent) {
        if (null == touchEvent)
            return false;

        return sendSysSTouchEventNative(mId, touchEvent.getEventData().mtype,
                touchEvent.getEventData().mPosX,
                touchEvent.getEventData().mPosY);
    }

    /**
     * Send multi touch screen event: EX_DEV_FEATURES_SYS_MTOUCH
     * 
     * @param touchEvent
     *            touch event
     * @return true: success;
     */
    public boolean sendSysMTouchEvent(MTouchEvent touchEvent) {
        // Events that fail checkValid are rejected here, so native code only receives events that
        // passed it. Ids, x and y values are parallel arrays of mPointCount entries.
        if (null == touchEvent || !touchEvent.checkValid())
            return false;

        return sendSysMTouchEventNative(mId, touchEvent.getEventData().mAction,
                touchEvent.getEventData().mActionIndex,
                touchEvent.getEventData().mPointCount,
                touchEvent.getEventData().mPointIds,
                touchEvent.getEventData().mPosXs,
                touchEvent.getEventData().mPosYs);

    }

    /**
     * Send sensor Event : EX_DEV_FEATURES_SYS_SENSOR
     * 
     * @param motionEvent
     *            motion event
     * @return true: success;
     */
    public boolean sendSysSensorEvent(MSensorEvent motionEvent) {
        if (null == motionEvent)
            return false;

        // The whole axis-value array is passed, so its length is whatever the event holds.
        return sendSysSensorEventNative(mId, motionEvent.getEventData().mAxisValues);
    }

    /**
     * These raw readers are package-private. Each hands the caller's buffer to native code and
     * returns the int it produces.
     */
    int getJMotionRawData(byte[] data) {
        return getJMotionRawDataNative(mId, data);
    };

    int getMSensorRawData(byte[] data) {
        return getMSensorRawDataNative(mId, data);
    };

    int getAMouseRawData(byte[] data) {
        return getAMouseRawDataNative(mId, data);
    };

    int getDKeyRawData(byte[] data) {
        return getDKeyRawDataNative(mId, data);
    };

    /**
     * The general device raw read is served by the keep-alive native call.
     */
    int getEXDeviceRawData(byte[] data) {
        return getKeepAliveRawDataNative(mId, data);
    };

    /**
     * Both caller arrays are passed to native code in the same call.
     */
    int getDKeyEvtData(int[] vKey, int[] keyCodes) {
        return getDKeyEvtDataNative(mId, vKey, keyCodes);
    }



    /**
     * Every method below is implemented in a native library. That library must be loaded before
     * the first call, or the call throws UnsatisfiedLinkError.
     */
    private native String getVendorNameNative(int devId);

    private native String getProductNameNative(int devId);

    private native int getVendorIdNative(int devId);

    private native int getProductIdNative(int devId);

    private native int getDevicetTypeNative(int devId);

    private native long getDeviceFeaturesNative(int devId);

    private native int getDeviceConnStateNative(int devId);

    private native int getDevicePowerPercentNative(int devId);
    
    private native boolean hasFeaturesNative(int deviceId, long features);


    private native int getKeepAliveRawDataNative(int devId, byte[] data);

    private native int getDKeyRawDataNative(int devId, byte[] data);

    private native int getDKeyActionNative(int devId, int keyCode);

    private native int getDKeyEvtDataNative(int devId, int[] vKeys,
            int[] keyCodes);

    private native int getAMouseRawDataNative(int devId, byte[] data);

    private native int getAMouseKeyStateNative(int devId, int keyNum);

    private native int getAMousePosXNative(int devId);

    private native int getAMousePosYNative(int devId);

    private native int getAMouseMidValueNative(int devId);

    private native boolean resetAMousePosNative(int devId, int posX, int posY);

    private native int getJMotionValuesNative(int devId, float[] axisValues);

    private native int getMSensorValuesNative(int devId, float[] axisValues);

    private native float getJMotionValueNative(int devId, int AxisIndex);

    private native float getMSensorValueNative(int devId, int AxisIndex);

    private native int getJMotionRawDataNative(int devId, byte[] data);

    private native int getMSensorRawDataNative(int devId, byte[] data);

    private native boolean setEnableFeaturesNative(int devId, long features,
            boolean state);

    private native boolean setVibratorNative(int devId, int VibratorType,
            int mode, long duration);

    private native boolean writeUserDefinedDataNative(int devId, byte[] data);

    /**
     * setOrientationState passes its state here as isLand.
     */
    private native boolean setOrientationStateNative(int devId, boolean isLand);

    private native boolean setEnableSysMouseNative(int devId, boolean bEnable);

    private native boolean sendSysKeyEventNative(int devId, int[] keyCodes,
            int[] actions, int size);

    private native boolean sendSysMouseEventNative(int devId, int posX,
            int posY, int[] keyStatus);

    private native boolean sendSysSTouchEventNative(int devId, int type,
            int posX, int posY);

    /**
     * sendSysMTouchEvent supplies mActionIndex as eventIndex.
     */
    private native boolean sendSysMTouchEventNative(int devId, int action,
            int eventIndex, int pointCount, int[] pointIds, int[] posXs,
            int[] posYs);

    private native boolean sendSysSensorEventNative(int devId, float[] Axis);
}
