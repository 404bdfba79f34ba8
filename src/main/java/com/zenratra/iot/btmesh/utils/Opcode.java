/*
 * Each constant pairs the one-byte opcode that goes into a write with a short text for logs;
 * getValue gives the byte and getInfo the text.
 */
package com.zenratra.iot.btmesh.utils;

/**
 * Opcodes of the Telink light protocol: pairing writes on the PAIR characteristic and control
 * commands on the COMMAND characteristic.
 */
public enum Opcode {
    BLE_GATT_OP_PAIR_NETWORK_NAME((byte) 0x04, "pair network name"),
    BLE_GATT_OP_PAIR_PASS((byte) 0x05, "pair password"),
    BLE_GATT_OP_PAIR_LTK((byte) 0x06, "pair long term key"),
    BLE_GATT_OP_PAIR_CONFIRM((byte) 0x07, "pair confirm"),
    BLE_GATT_OP_PAIR_ENC_REQ((byte) 0x0C, "login request"),
    BLE_GATT_OP_PAIR_ENC_FAIL((byte) 0x0E, "login failed"),
    /**
     * Values from 0x80 up do not fit a signed byte, so the cast stores them as negatives, e.g.
     * 0xD0 (208) as -48 and 0xE3 (227) as -29.
     */
    BLE_GATT_OP_CTRL_D0((byte) 0xD0, "on/off"),
    BLE_GATT_OP_CTRL_D2((byte) 0xD2, "brightness"),
    BLE_GATT_OP_CTRL_E0((byte) 0xE0, "set address"),
    BLE_GATT_OP_CTRL_E2((byte) 0xE2, "color"),
    BLE_GATT_OP_CTRL_E3((byte) 0xE3, "kick out");

    private final byte value;
    private final String info;

    Opcode(byte value, String info) {
        this.value = value;
        this.info = info;
    }

    public byte getValue() {
        return value;
    }

    public String getInfo() {
        return info;
    }
}
