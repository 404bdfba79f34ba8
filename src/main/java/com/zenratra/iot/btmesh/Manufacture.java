package com.zenratra.iot.btmesh;

import java.util.UUID;

/**
 * The GATT service and characteristics of Telink mesh lights and the vendor id of their adverts.
 */
public class Manufacture {

    public enum UUIDType {
        SERVICE, NOTIFY, COMMAND, PAIR
    }

    private static final Manufacture DEFAULT = new Manufacture();

    public static Manufacture getDefault() {
        return DEFAULT;
    }

    /** The advert's vendor bytes 0x11 0x02, read high byte first by TelinkPolicy.matchFilter. */
    public int getVendorId() {
        return 0x1102;
    }

    public UUID getUUID(UUIDType type) {
        switch (type) {
            case NOTIFY:
                return UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1911");
            case COMMAND:
                return UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
            case PAIR:
                return UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1914");
            default:
                return UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1910");
        }
    }
}
