/*
 * Holds one GATT operation as public fields, filled either by the five-argument constructor or one
 * field at a time after newInstance. Callback is how a queued command's outcome comes back:
 * success with a response, error with a reason, or timeout. toString writes the payload as
 * colon-separated upper-case hex, so null or empty data prints as nothing after "data=".
 */
package com.zenratra.iot.btmesh.utils;

import com.zenratra.iot.btmesh.BTGattManager;
import com.zenratra.iot.utils.Arrays;

import java.util.UUID;

/**
 * One GATT operation queued on BTGattManager: the characteristic, what to do with it, the data,
 * a tag the callbacks compare, and an optional delay in ms.
 */
public class Command {

    public UUID serviceUUID;
    public UUID characteristicUUID;
    public CommandType type;
    public byte[] data;
    public Object tag;
    /**
     * Neither constructor sets this, so it stays 0 unless a caller assigns it.
     */
    public int delay;

    public Command() {
    }

    /**
     * Stores the array reference given, not a copy, and leaves delay at 0.
     */
    public Command(UUID serviceUUID, UUID characteristicUUID, CommandType type, byte[] data, Object tag) {
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.type = type;
        this.data = data;
        this.tag = tag;
    }

    public static Command newInstance() {
        return new Command();
    }

    @Override
    public String toString() {
        return "Command(" + type + ", " + characteristicUUID + ", tag=" + tag + ", delay=" + delay
                + ", data=" + Arrays.bytesToHexString(data, ":") + ")";
    }

    public enum CommandType {
        READ, WRITE, WRITE_NO_RESPONSE, ENABLE_NOTIFY, DISABLE_NOTIFY
    }

    public interface Callback {
        void success(BTGattManager peripheral, Command command, Object response);

        void error(BTGattManager peripheral, Command command, String reason);

        boolean timeout(BTGattManager peripheral, Command command);
    }
}
