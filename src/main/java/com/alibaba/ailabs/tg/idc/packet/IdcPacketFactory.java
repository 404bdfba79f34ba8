/*
 * Maps numeric packet IDs to concrete packet classes. isRecognizedPacketID answers whether an ID
 * is known. createPacket returns a new instance of the matching class, with no payload fields set
 * by the factory. Both methods list the same IDs, so adding a packet type means adding a constant,
 * a case in the switch and a branch in the if-chain.
 */
package com.alibaba.ailabs.tg.idc.packet;

import com.alibaba.ailabs.tg.share.all.utils.AssertEx;

public class IdcPacketFactory {

    // invalid packet ID
    static final int IDC_PACKET_ID_INVALID = 9999;

    // IDC packet ID list
    public static final int IDC_PACKET_ID_LoginReq                      =  10000;
    /**
     * IDs step by 100 from 10000, but there is no 10300. So isRecognizedPacketID(10300) returns
     * false, and createPacket(10300) reaches the assertion branch.
     */
    public static final int IDC_PACKET_ID_LoginResp                     =  10100;
    public static final int IDC_PACKET_ID_HeartBeat                     =  10200;
    /**
     * The RAWPACKET constants, 10400 through 11300, share this ID space, and both factory methods
     * treat them exactly like the PACKET constants.
     */
    public static final int IDC_RAWPACKET_ID_OpCmd_MouseClick           =  10400;
    public static final int IDC_RAWPACKET_ID_OpCmd_Key                  =  10500;
    public static final int IDC_RAWPACKET_ID_Ime_StartInput             =  10600;
    public static final int IDC_RAWPACKET_ID_Ime_FinishInput            =  10700;
    public static final int IDC_RAWPACKET_ID_Ime_TextChange             =  10800;
    public static final int IDC_RAWPACKET_ID_Ime_Action                 =  10900;

    public static final int IDC_RAWPACKET_ID_DevInfoUpdate_DevName      =  11000;
    public static final int IDC_RAWPACKET_ID_DevInfoUpdate_DdhParam     =  11100;
    public static final int IDC_RAWPACKET_ID_OpCmd_Multitouch           =  11200;
    public static final int IDC_RAWPACKET_ID_UtCmd                      =  11300;

    /**
     * A second range starts at 20000, again in steps of 100, up to 21400.
     */
    public static final int IDC_PACKET_ID_ModuleAvailability            =  20000;

    /**
     * The three VConn IDs sit together at 20100, 20200 and 20300.
     */
    public static final int IDC_PACKET_ID_VConnData                     =  20100;
    public static final int IDC_PACKET_ID_VConnSyn                      =  20200;
    public static final int IDC_PACKET_ID_VConnFin                      =  20300;

    /**
     * Command types mostly come in Req/Resp pairs where the response ID is the request ID plus
     * 100, for example PackageInfo 20500 and 20600. LaunchSth at 20400 has no response partner.
     */
    public static final int IDC_PACKET_ID_Cmd_LaunchSth                 =  20400;
    public static final int IDC_PACKET_ID_Cmd_PackageInfo_Req           =  20500;
    public static final int IDC_PACKET_ID_Cmd_PackageInfo_Resp          =  20600;
    public static final int IDC_PACKET_ID_Cmd_PathInfo_Req              =  20700;
    public static final int IDC_PACKET_ID_Cmd_PathInfo_Resp             =  20800;
    public static final int IDC_PACKET_ID_Cmd_ScreenShot_Req            =  20900;
    public static final int IDC_PACKET_ID_Cmd_ScreenShot_Resp           =  21000;
    public static final int IDC_PACKET_ID_Cmd_SysProp_Req               =  21100;
    public static final int IDC_PACKET_ID_Cmd_SysProp_Resp              =  21200;

    /**
     * Same pairing rule: 21300 is the request and 21400 the response.
     */
    public static final int IDC_PACKET_ID_Cmd_TvComplianceProp_Req      =  21300;
    public static final int IDC_PACKET_ID_Cmd_TvComplianceProp_Resp     =  21400;


    /**
     * A pure lookup with no side effects. Any int outside the listed constants gives false,
     * including the invalid sentinel 9999. Checking first avoids the assertion that createPacket
     * hits for unknown IDs.
     */
    public static boolean isRecognizedPacketID(int type) {
        boolean bRet = false;
        // All cases fall through to one assignment, and this list must stay in step with the
        // branches of createPacket.
        switch (type) {
            case IDC_PACKET_ID_LoginReq:
            case IDC_PACKET_ID_LoginResp:
            case IDC_PACKET_ID_HeartBeat:
            case IDC_RAWPACKET_ID_OpCmd_MouseClick:
            case IDC_RAWPACKET_ID_OpCmd_Key:
            case IDC_RAWPACKET_ID_Ime_StartInput:
            case IDC_RAWPACKET_ID_Ime_FinishInput:
            case IDC_RAWPACKET_ID_Ime_TextChange:
            case IDC_RAWPACKET_ID_Ime_Action:
            case IDC_RAWPACKET_ID_DevInfoUpdate_DevName:
            case IDC_RAWPACKET_ID_DevInfoUpdate_DdhParam:
            case IDC_RAWPACKET_ID_OpCmd_Multitouch:
            case IDC_RAWPACKET_ID_UtCmd:
            case IDC_PACKET_ID_ModuleAvailability:
            case IDC_PACKET_ID_VConnData:
            case IDC_PACKET_ID_VConnSyn:
            case IDC_PACKET_ID_VConnFin:
            case IDC_PACKET_ID_Cmd_LaunchSth:
            case IDC_PACKET_ID_Cmd_PackageInfo_Req:
            case IDC_PACKET_ID_Cmd_PackageInfo_Resp:
            case IDC_PACKET_ID_Cmd_PathInfo_Req:
            case IDC_PACKET_ID_Cmd_PathInfo_Resp:
            case IDC_PACKET_ID_Cmd_ScreenShot_Req:
            case IDC_PACKET_ID_Cmd_ScreenShot_Resp:
            case IDC_PACKET_ID_Cmd_SysProp_Req:
            case IDC_PACKET_ID_Cmd_SysProp_Resp:
            case IDC_PACKET_ID_Cmd_TvComplianceProp_Req:
            case IDC_PACKET_ID_Cmd_TvComplianceProp_Resp:
                bRet = true;
                break;
            default:
                break;
        }
        return bRet;
    }

    /**
     * A linear if-chain in which each branch builds a new object, so two calls never return the
     * same instance. The constructors of the classes set the matching ID, as
     * IdcPacket_Cmd_LaunchSth and the PackageInfo classes show.
     */
    public static BaseIdcPacket createPacket(int type) {
        BaseIdcPacket packet = null;

        if (IDC_PACKET_ID_LoginReq == type) {
            packet = new IdcPacket_LoginReq();

        } else if (IDC_PACKET_ID_LoginResp == type) {
            packet = new IdcPacket_LoginResp();

        } else if (IDC_PACKET_ID_HeartBeat == type) {
            packet = new IdcPacket_HeartBeat();

        } else if (IDC_RAWPACKET_ID_OpCmd_MouseClick == type) {
            packet = new IdcRawPacket_OpCmd_MouseClick();

        } else if (IDC_RAWPACKET_ID_OpCmd_Key == type) {
            packet = new IdcRawPacket_OpCmd_Key();

        } else if (IDC_RAWPACKET_ID_Ime_StartInput == type) {
            packet = new IdcRawPacket_Ime_StartInput();

        } else if (IDC_RAWPACKET_ID_Ime_FinishInput == type) {
            packet = new IdcRawPacket_Ime_FinishInput();

        } else if (IDC_RAWPACKET_ID_Ime_TextChange == type) {
            packet = new IdcRawPacket_Ime_TextChange();

        } else if (IDC_RAWPACKET_ID_Ime_Action == type) {
            packet = new IdcRawPacket_Ime_Action();

        } else if (IDC_RAWPACKET_ID_DevInfoUpdate_DevName == type) {
            packet = new IdcRawPacket_DevInfoUpdate_DevName();

        } else if (IDC_RAWPACKET_ID_DevInfoUpdate_DdhParam == type) {
            packet = new IdcRawPacket_DevInfoUpdate_DdhParam();

        } else if (IDC_RAWPACKET_ID_OpCmd_Multitouch == type) {
            packet = new IdcRawPacket_OpCmd_Multitouch();
        } else if (IDC_RAWPACKET_ID_UtCmd == type) {
            packet = new IdcRawPacket_UtCmd();

        } else if (IDC_PACKET_ID_ModuleAvailability == type) {
            packet = new IdcPacket_ModuleAvailability();

        } else if (IDC_PACKET_ID_VConnData == type) {
            packet = new IdcPacket_VConnData();

        } else if (IDC_PACKET_ID_VConnSyn == type) {
            packet = new IdcPacket_VConnSyn();

        } else if (IDC_PACKET_ID_VConnFin == type) {
            packet = new IdcPacket_VConnFin();

        } else if (IDC_PACKET_ID_Cmd_LaunchSth == type) {
            packet = new IdcPacket_Cmd_LaunchSth();

        } else if (IDC_PACKET_ID_Cmd_PackageInfo_Req == type) {
            packet = new IdcPacket_Cmd_PackageInfo_Req();

        } else if (IDC_PACKET_ID_Cmd_PackageInfo_Resp == type) {
            packet = new IdcPacket_Cmd_PackageInfo_Resp();

        } else if (IDC_PACKET_ID_Cmd_PathInfo_Req == type) {
            packet = new IdcPacket_Cmd_PathInfo_Req();

        } else if (IDC_PACKET_ID_Cmd_PathInfo_Resp == type) {
            packet = new IdcPacket_Cmd_PathInfo_Resp();

        } else if (IDC_PACKET_ID_Cmd_ScreenShot_Req == type) {
            packet = new IdcPacket_Cmd_ScreenShot_Req();

        } else if (IDC_PACKET_ID_Cmd_ScreenShot_Resp == type) {
            packet = new IdcPacket_Cmd_ScreenShot_Resp();

        } else if (IDC_PACKET_ID_Cmd_SysProp_Req == type) {
            packet = new IdcPacket_Cmd_SysProp_Req();

        } else if (IDC_PACKET_ID_Cmd_SysProp_Resp == type) {
            packet = new IdcPacket_Cmd_SysProp_Resp();

        } else if (IDC_PACKET_ID_Cmd_TvComplianceProp_Req == type) {
            packet = new IdcPacket_Cmd_TvComplianceProp_Req();

        } else if (IDC_PACKET_ID_Cmd_TvComplianceProp_Resp == type) {
            packet = new IdcPacket_Cmd_TvComplianceProp_Resp();

        } else {
            // For an unknown ID, AssertEx.logic(false) is reached. If that call returns, packet is
            // still null, so callers must handle a null result.
            AssertEx.logic(false);
        }

        return packet;
    }
}
