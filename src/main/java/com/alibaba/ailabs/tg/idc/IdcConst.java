/*
 * Holds two fixed TCP port numbers as static fields, shared by the IDC code.
 */
package com.alibaba.ailabs.tg.idc;

public class IdcConst {
    public static int IDC_TCP_PORT = 13510;
    public static int IDC_TCP_PORT_2 = 13511;
}
