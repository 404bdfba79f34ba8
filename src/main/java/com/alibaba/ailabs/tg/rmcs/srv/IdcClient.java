/*
 * Serves one accepted connection. It wraps the socket in an IdcConnection, sets a supreme
 * listener, registers four ordinary listeners and starts receiving. A login request stores the
 * client's info, assigns a random connection key, opens a UDP socket on a free port with the same
 * key, replies with device details, and registers with IdcMgr to obtain the client ID. Later
 * packets are routed by ID, each tagged with mClientID: raw TCP and UDP packets go to IdcMgr,
 * virtual-connection packets go to existing modules, and command requests go to IdcCmdFactory.
 * closeObj releases UDP, detaches listeners, closes the connection and reports the disconnect to
 * IdcMgr.
 */
package com.alibaba.ailabs.tg.rmcs.srv;

import android.content.Context;
import android.os.Build;

import com.alibaba.ailabs.tg.idc.conn.IdcConnection;
import com.alibaba.ailabs.tg.idc.conn.IdcSockBase;
import com.alibaba.ailabs.tg.idc.conn.IdcUdp;
import com.alibaba.ailabs.tg.idc.packet.BaseIdcPacket;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_CmdReqBase;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_HeartBeat;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_LoginReq;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_LoginResp;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_VConnData;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_VConnFin;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_VConnSyn;
import com.alibaba.ailabs.tg.rmcs.Global;
import com.alibaba.ailabs.tg.rmcs.utils.SystemProUtils;
import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;

public class IdcClient {
    private String tag() { return LogEx.tag(this); }

    /**
     * One shared SecureRandom supplies the connection keys for all clients.
     */
    private static final SecureRandom sKeyRandom = new SecureRandom();

    private int mPort;
    private Context mContext;
    private IdcUdp mIdcUdp;
    private IdcConnection mIdcConn;
    private int mLoginMagicNumber;
    private int mClientID;
    private String mAppName;
    private int mAppVerCode;
    private String mClientType;
    private String mDeviceId;
    private String mDevName;
    private IdcPacket_LoginReq.IdcLoginType mLoginType;

    /**
     * The socket must not be null. All listeners are in place before startRecvPacket, so the first
     * packet received already finds its handlers.
     */
    public IdcClient(Context ctx, IdcSockBase sock, int port) {
        AssertEx.logic(null!=sock);
        mContext = ctx.getApplicationContext();
        mIdcConn = new IdcConnection(sock);
        mPort = port;
        mIdcConn.setSupremeConnectionListener(mSupremeConnListener);
        mIdcConn.registerConnectionListener(mAssistListener);
        mIdcConn.registerConnectionListener(mRawPacketListener);
        mIdcConn.registerConnectionListener(mVConnListener);
        mIdcConn.registerConnectionListener(mCmdListener);
        mIdcConn.startRecvPacket();
    }

    /**
     * Each field is nulled before its object is closed, so sendPacket and getPeerAddr called
     * during or after teardown see null and do nothing.
     */
    public void closeObj() {
        IdcUdp udp = mIdcUdp;
        if(null!=udp) {
            mIdcUdp = null;
            udp.clearUdpListenerIf();
            udp.clossObj();
        }

        IdcConnection conn = mIdcConn;
        if(null!=conn) {
            mIdcConn = null;
            conn.unregisterConnectionListenerIf(mCmdListener);
            conn.unregisterConnectionListenerIf(mVConnListener);
            conn.unregisterConnectionListenerIf(mRawPacketListener);
            conn.unregisterConnectionListenerIf(mAssistListener);
            conn.clearSupremeConnectionListenerIf();
            conn.closeObj();
        }

        // The disconnect is reported only for an ID that IdcMgr knows. Resetting mClientID to 0
        // afterwards means a repeated closeObj checks 0 instead of reporting the same ID again.
        if(IdcMgr.getInst().isExistedClientID(mClientID)){
            IdcMgr.getInst().handleClientDisconnected(mClientID);
            mClientID = 0;
        }
    }

    @Override
    public String toString() {
        String addr = getPeerAddr();
        if(!StrUtil.isValidStr(addr)){
            addr = "NULL";
        }
        return super.toString() + " | app name: " + mAppName + ", ver: " + mAppVerCode + ", client type: " + mClientType
                + ", dev name: " + mDevName + ", login type: " + mLoginType + ", login magic number: " + mLoginMagicNumber
                + ", peer addr: " + addr;
    }

    public int getClientId() {
        return mClientID;
    }

    /**
     * mClientID stays 0 until handlePacket_loginReq stores the ID that IdcMgr returns, and
     * closeObj resets it to 0. A client counts as logged in only while that ID is positive.
     */
    public boolean isLogined() {
        return mClientID>0;
    }

    /**
     * Returns the caller's fallback when StrUtil.isValidStr rejects the stored name. getClientType
     * and getDevName follow the same rule.
     */
    public String getAppName(String failover_if_invalid) {
        String appname = mAppName;
        if (!StrUtil.isValidStr(appname)) {
            appname = failover_if_invalid;
        }
        return appname;
    }

    public int getAppVerCode() {
        return mAppVerCode;
    }

    public String getClientType(String failover_if_invalid) {
        String ret = mClientType;
        if (!StrUtil.isValidStr(ret)) {
            ret = failover_if_invalid;
        }
        return ret;
    }

    public String getDevName(String failover_if_invalid) {
        String ret = mDevName;
        if (!StrUtil.isValidStr(ret)) {
            ret = failover_if_invalid;
        }
        return ret;
    }

    public IdcPacket_LoginReq.IdcLoginType getLoginType() {
        return mLoginType;
    }

    public int getLoginMagicNumber() {
        return mLoginMagicNumber;
    }

    /**
     * Returns an empty string once closeObj has cleared the connection.
     */
    public String getPeerAddr() {
        String addr = "";
        IdcConnection conn = mIdcConn;
        if(null!=conn) {
            addr = conn.getIdcSock().getPeerAddr();
        }

        return addr;
    }

    /**
     * The packet is dropped without a log when the connection is closed or the packet is null.
     */
    public void sendPacket(BaseIdcPacket pk) {
        IdcConnection conn = mIdcConn;
        if(null!=conn && null!=pk) {
            LogEx.d(tag(), "sendPacket: " + pk.param_toString());
            conn.sendPacket(pk);
        }
    }

    /**
     * Errors on the supreme listener hand the whole client to IdcClientsMgr for closing. The
     * ordinary listeners' onError only unregisters that listener.
     */
    private IdcConnection.IIdcConnectionListener mSupremeConnListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket pk) {
            // do nothing
        }

        @Override
        public void onError(IdcConnection conn) {
            LogEx.w(tag(), "mSupremeConnListener: onError conn = " + conn);
            IdcClientsMgr.getInst(mContext).closeClientIf(IdcClient.this);
        }
    };

    private IdcConnection.IIdcConnectionListener mAssistListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket pk) {
            // Only the two IDs below are handled here. The casts rely on those IDs carrying the
            // login request and heartbeat packet types.
            final int pkType = pk.getPacketID();

            if(10000 == pkType) {
                  handlePacket_loginReq((IdcPacket_LoginReq)pk);
            } else if(10200 == pkType) {
                handlePacket_heartBeat((IdcPacket_HeartBeat)pk);
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            LogEx.w(tag(), "mAssistListener: onError conn = " + conn);
            IdcConnection curr = mIdcConn;
            if(null!=curr) {
                curr.unregisterConnectionListenerIf(this);
            }
        }

        // The connection key is assigned to the TCP connection and the UDP socket before the
        // response carries it to the client. The response is sent before IdcMgr registration, so
        // mClientID is still 0 until the last steps run.
        private void handlePacket_loginReq(IdcPacket_LoginReq in) {
            String strUserId = Global.mUserId;

            IdcPacket_LoginResp out = new IdcPacket_LoginResp();

            mAppName = in.mName;
            mAppVerCode = in.mAppVerCode;
            mClientType = in.mClientType;
            mDevName = in.mDevName;
            mLoginType = in.mLoginType;
            mLoginMagicNumber = in.mLoginMagicNumber;
            mDeviceId = in.mDeviceId;

            // connection key in the range 1..1000000
            final int key = 1 + sKeyRandom.nextInt(1000000);

            LogEx.e(tag(), "userId: " + strUserId + ", device id: " + in.mDeviceId + ", bind port: " + mPort + ", remote ip = " + getPeerAddr()
                    + ", x1 login info: " + in.toString());

            mIdcConn.assignConnectionKey(key);

            // If UDP setup throws an IOException, udpPort stays 0 and the response still reports a
            // successful login with UDP port 0.
            int udpPort = 0;
            try {
                // The assertion expects at most one login per client, since the UDP socket is
                // created only here and released only by closeObj.
                AssertEx.logic(null==mIdcUdp);
                // Port 0 lets the system choose a free UDP port. Its actual number is read back
                // from the native socket below.
                mIdcUdp = new IdcUdp("IdcUdp", new InetSocketAddress(0));
                mIdcUdp.assignUdpKey(key);
                mIdcUdp.setUdpListener(mRawUdpPacketListener);
                mIdcUdp.startRecvPacket();

                udpPort = mIdcUdp.getUdpSock().getNativeDatagramSocket().getLocalPort();
                LogEx.i(tag(), "UDP bind port: " + udpPort);
            } catch (IOException e) {
                LogEx.e(tag(), "IOException raised on create IdcUdp: " + e);
            }

            ////// out param
            out.mLoginResult = true;
            out.mVer = SystemProUtils.getAppVersionCode(mContext);
            out.mConnKey = key;
            out.mUdpPort = udpPort;
            out.mDevName = SystemProUtils.getDeviceName(mContext);
            out.mDevModel = SystemProUtils.getDeviceModel();
            out.mDevUuid = SystemProUtils.getDeviceID(mContext);
            out.mDevOs = "MagicBox";
            out.mDevOsVer = String.valueOf(Build.VERSION.SDK_INT);
            IdcConnection conn = mIdcConn;
            if(null!=conn) {
                conn.sendPacket(out);
            }

            // The returned ID replaces 0 only after the response has been sent. Packets routed
            // before this line are still tagged with client ID 0.
            mClientID = IdcMgr.getInst().handleClientConnected(IdcClient.this);
            IdcClientsMgr.getInst(mContext).notifyClientLogin(IdcClient.this);
        }

        // A heartbeat is echoed back unchanged on the same connection.
        private void handlePacket_heartBeat(IdcPacket_HeartBeat in) {
            IdcConnection conn = mIdcConn;
            if(null!=conn) {
                conn.sendPacket(in);
            }
        }
    };

    private IdcConnection.IIdcConnectionListener mRawPacketListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket pk) {
            // Only the listed packet IDs are forwarded to IdcMgr with this client's ID; this
            // listener ignores all others.
            final int pkType = pk.getPacketID();

            switch(pkType) {
                case 10500:
                case 10800:
                case 10900:
                case 11200:
                case 11300:
                    IdcMgr.getInst().handleRawPacket(pk, mClientID);
                    break;
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            LogEx.d(tag(), "mRawPacketListener: onError conn: " + conn);
            IdcConnection curr = mIdcConn;
            if(null!=curr) {
                curr.unregisterConnectionListenerIf(this);
            }
        }
    };

    /**
     * UDP packets are routed like raw TCP packets, but only the single listed ID is forwarded. The
     * listener stays attached until closeObj clears it.
     */
    private IdcUdp.IIdcUdpListener mRawUdpPacketListener = new IdcUdp.IIdcUdpListener() {
        @Override
        public void onRecv(IdcUdp udp, BaseIdcPacket pk) {
            final int pkType = pk.getPacketID();

            switch(pkType) {
                case 10400:
                    IdcMgr.getInst().handleRawPacket(pk, mClientID);
                    break;
            }
        }
    };

    private IdcConnection.IIdcConnectionListener mVConnListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket pk) {
            final int pkType = pk.getPacketID();

            switch(pkType) {
                case 20200:
                    handlePacket_vConnSyn((IdcPacket_VConnSyn)pk);
                    break;

                case 20300:
                    handlePacket_vConnFin((IdcPacket_VConnFin)pk);
                    break;

                case 20100:
                    handlePacket_vConnData((IdcPacket_VConnData)pk);
                    break;
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            LogEx.d(tag(), "mVConnListener: onError: conn" + conn);
            IdcConnection curr = mIdcConn;
            if(null!=curr) {
                curr.unregisterConnectionListenerIf(this);
            }
        }

        // Each virtual-connection handler first checks that the target module ID exists in IdcMgr.
        // Packets for unknown modules are only logged and dropped.
        private void handlePacket_vConnSyn(IdcPacket_VConnSyn in) {
            if(IdcMgr.getInst().isExistedModuleID(in.mModuleID)) {
                IdcMgr.getInst().handleVConnSyn(mClientID, in.mModuleID);
            } else {
                LogEx.e(tag(), "invalid target module ID: " + in.mModuleID);
            }
        }

        private void handlePacket_vConnFin(IdcPacket_VConnFin in) {
            if(IdcMgr.getInst().isExistedModuleID(in.mModuleID)) {
                IdcMgr.getInst().handleVConnFin(mClientID, in.mModuleID);
            } else {
                LogEx.e(tag(), "invalid target module ID: " + in.mModuleID);
            }
        }

        private void handlePacket_vConnData(IdcPacket_VConnData in) {
            if(IdcMgr.getInst().isExistedModuleID(in.mModuleID)) {
                IdcMgr.getInst().handleVConnData(mClientID, in.mModuleID, in.mUserDataBuf);
            } else {
                LogEx.e(tag(), "invalid target module ID: " + in.mModuleID);
            }
        }
    };

    private IdcConnection.IIdcConnectionListener mCmdListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket pk) {
            final int pktId = pk.getPacketID();

            // Any IdcPacket_CmdReqBase subtype goes to handleCmdReq whatever its ID. The ID check
            // below applies only to packets of other types.
            if(pk instanceof IdcPacket_CmdReqBase) {
                IdcCmdFactory.getInst().handleCmdReq(mClientID, (IdcPacket_CmdReqBase) pk);

            } else if(20400 == pktId){
                IdcCmdFactory.getInst().handleSpecialCmdReq(mClientID, pk);
            }
        }

        // Besides unregistering itself, this listener tells the command factory about the error.
        // The call is skipped once IdcBu.freeIf has released the factory.
        @Override
        public void onError(IdcConnection conn) {
            LogEx.i(tag(), "mCmdListener onError: conn =  " + conn);
            IdcConnection curr = mIdcConn;
            if(null!=curr) {
                curr.unregisterConnectionListenerIf(this);
            }

            if(IdcCmdFactory.haveInst()) {
                IdcCmdFactory.getInst().handleClientError(mClientID);
            }
        }
    };
}
