package com.alibaba.ailabs.tg.sdk.aidl;

// User data of a virtual connection; encode fills an array of length() bytes.
interface IIdcVConnPacket {
    void pre_encode();
    int length();
    void encode(out byte[] buf);
    boolean decode(in byte[] buf);
}
