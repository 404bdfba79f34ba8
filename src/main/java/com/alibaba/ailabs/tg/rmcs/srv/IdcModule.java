/*
 * Describes one service module and drives its life cycle IDLE, PRE_PUBLISH, PUBLISHED. Name,
 * version, extra properties and client listener can be set only while IDLE; publish moves to
 * PRE_PUBLISH and registers with IdcMgr, whose registerModule calls assignModuleID to store the id
 * and reach PUBLISHED. Once published the module encodes IIdcVConnPacket data into VConnData
 * packets for one client or all clients, and can close a client's virtual connection. terminateIf
 * unregisters it and resets every field, leaving it IDLE again.
 */
package com.alibaba.ailabs.tg.rmcs.srv;

import android.os.RemoteException;

import com.alibaba.ailabs.tg.idc.IdcException;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_VConnData;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcClientListener;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcVConnPacket;
import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;

public class IdcModule {
    enum IdcModuleStat {
        IDLE,
        PRE_PUBLISH,
        PUBLISHED
    }

    private IdcModuleStat mStat = IdcModuleStat.IDLE;
    private String mName;
    private int mVer;
    private boolean mIsBuiltin;
    private int mModuleId;
    private IIdcClientListener mClientListener;
    private String mExtProp;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Returns whether the current state equals emStat and logs a mismatch; callers either throw on
     * false or pass the result to AssertEx.logic.
     */
    protected boolean checkModuleStat(IdcModuleStat emStat) {
        boolean bExpected = mStat == emStat ? true : false;
        if (!bExpected) {
            LogEx.e(tag(), "expected stat is " + emStat + ", but current stat is " + mStat);
        }
        return bExpected;
    }

    /**
     * The name is checked before the state, so an invalid name reports that error even when the
     * module is not IDLE.
     */
    public void setModuleInfo(String name, int ver, boolean isBuiltin) throws IdcException {
        if (!StrUtil.isValidStr(name)) {
            throw new IdcException("empty module name");
        }
        LogEx.i(tag(), "module name: " + name + ", version: " + ver +
            ", built in: " + isBuiltin);
        if (!checkModuleStat(IdcModuleStat.IDLE)) {
            throw new IdcException("unexpected stat " + mStat);
        }
        mName = name;
        mVer = ver;
        mIsBuiltin = isBuiltin;
    }

    public void setExtProperties(String prop) throws IdcException {
        if (!StrUtil.isValidStr(prop)) {
            throw new IdcException("null prop");
        }
        LogEx.i(tag(), "hit, external prop: " + prop);
        if (!checkModuleStat(IdcModuleStat.IDLE)) {
            throw new IdcException("unexpected stat " + mStat);
        }
        mExtProp = prop;
    }

    public void setClientListener(IIdcClientListener listener) throws IdcException {
        if (listener == null) {
            throw new IdcException("null listener");
        }
        LogEx.i(tag(), "hit");
        if (!checkModuleStat(IdcModuleStat.IDLE)) {
            throw new IdcException("unexpected stat " + mStat);
        }
        mClientListener = listener;
    }

    /**
     * Requires name and client listener to be set and the state to be IDLE. The id is known only
     * after registerModule returns, so onModuleEnter comes last, after clients already received
     * the online broadcast.
     */
    public void publish() throws IdcException {
        if (!StrUtil.isValidStr(mName)) {
            throw new IdcException("module name not set yet");
        }
        if (mClientListener == null) {
            throw new IdcException("client listener not set yet");
        }
        LogEx.i(tag(), "hit");
        if (!checkModuleStat(IdcModuleStat.IDLE)) {
            throw new IdcException("unexpected stat " + mStat);
        }
        // Must precede registerModule, because assignModuleID asserts PRE_PUBLISH.
        mStat = IdcModuleStat.PRE_PUBLISH;
        IdcMgr.getInst().registerModule(this);
        LogEx.i(tag(), "published: " + toString());
        //module should now be registered and published
        AssertEx.logic(IdcMgr.getInst().isExistedModuleID(mModuleId));
        AssertEx.logic(checkModuleStat(IdcModuleStat.PUBLISHED));
        try {
            mClientListener.onModuleEnter(mModuleId);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The client only has to be connected; sending does not consult the manager's virtual
     * connections.
     */
    public void sendVConnData(IIdcVConnPacket packet, int cid) throws IdcException {
        if (packet == null) {
            throw new IdcException("null packet");
        }
        if (!checkModuleStat(IdcModuleStat.PUBLISHED)) {
            throw new IdcException("unexpected stat " + mStat);
        }

        if (IdcMgr.getInst().isExistedClientID(cid)) {
            IdcPacket_VConnData dataPacket = createVConnDataPacket(packet);
            if (dataPacket != null) {
                IdcMgr.getInst().sendPacketToClient(dataPacket, cid);
            } else {
                LogEx.e(tag(), "create vconn data packet failed");
            }
        } else {
            LogEx.e(tag(), "invalid client id: " + cid + ", discard packet");
        }
    }

    /**
     * Goes to every connected client through IdcMgr.broadcastPacket, whether or not it has a
     * virtual connection.
     */
    public void broadcastVConnData(IIdcVConnPacket packet) throws IdcException {
        if (packet == null) {
            throw new IdcException("null packet");
        }
        if (!checkModuleStat(IdcModuleStat.PUBLISHED)) {
            throw new IdcException("unexpected stat " + mStat);
        }
        IdcPacket_VConnData dataPacket = createVConnDataPacket(packet);
        if (dataPacket != null) {
            IdcMgr.getInst().broadcastPacket(dataPacket);
        } else {
            LogEx.e(tag(), "create vconn data packet failed");
        }
    }

    /**
     * pre_encode runs first so length() reports the encoded size, and encode then fills a buffer
     * of exactly that size. Example: length 16 gives a 16-byte buffer tagged with this module's
     * id. A length of zero or less, or any Throwable while encoding, yields null.
     */
    private IdcPacket_VConnData createVConnDataPacket(IIdcVConnPacket vConnPacket) {
        AssertEx.logic(vConnPacket != null);
        IdcPacket_VConnData dataPacket = null;

        //encoding
        try {
            vConnPacket.pre_encode();
            int packetLen = vConnPacket.length();
            if (packetLen > 0) {
                dataPacket = new IdcPacket_VConnData();
                dataPacket.mModuleID = mModuleId;
                dataPacket.mUserDataBuf = ByteBuffer.allocate(packetLen);
                vConnPacket.encode(dataPacket.mUserDataBuf.array());
            } else {
                LogEx.e(tag(), "invalid packet len: " + packetLen);
            }
        } catch (Throwable e) {
            LogEx.e(tag(), e.toString());
            dataPacket = null;
        }
        return dataPacket;
    }

    /**
     * Unregisters before clearing state because unregisterModule broadcasts the module through
     * getModuleID, which asserts PUBLISHED. Returns whether IdcMgr held the module; fields are
     * reset either way, so the object can be configured and published again.
     */
    public boolean terminateIf() {
        boolean ret = IdcMgr.getInst().unregisterModule(mModuleId);
        mStat = IdcModuleStat.IDLE;
        mName = null;
        mVer = 0;
        mModuleId = 0;
        mIsBuiltin = false;
        mExtProp = null;
        mClientListener = null;
        return ret;
    }

    /**
     * Returns whether the client is connected, not whether a virtual connection existed;
     * closeVConn only logs when the pair is not connected.
     */
    public boolean closeClientIf(int cid) throws IdcException {
        LogEx.i(tag(), "hit, client id: " + cid + ", " + toString());
        if (!checkModuleStat(IdcModuleStat.PUBLISHED)) {
            throw new IdcException("unexpected stat " + mStat);
        }
        boolean bExisted = IdcMgr.getInst().isExistedClientID(cid);
        if (bExisted) {
            IdcMgr.getInst().closeVConn(mModuleId, cid);
        } else {
            LogEx.w(tag(), "client id " + cid + " not existed");
        }
        return bExisted;
    }

    /**
     * Asserts that a name is set, so calls before setModuleInfo or after terminateIf fail the
     * check.
     */
    public String getModuleName() {
        AssertEx.logic(StrUtil.isValidStr(mName));
        return mName;
    }

    public int getModuleVersion() {
        return mVer;
    }

    public boolean isBuiltin() {
        return mIsBuiltin;
    }

    public String getExtProperties() {
        return mExtProp;
    }

    public IIdcClientListener getClientListener() {
        AssertEx.logic(mClientListener != null);
        return mClientListener;
    }

    /**
     * Asserts PUBLISHED, so reading the id before registration or after terminateIf fails the
     * check.
     */
    public int getModuleID() {
        AssertEx.logic(checkModuleStat(IdcModuleStat.PUBLISHED));
        return mModuleId;
    }

    /**
     * Called by IdcMgr.registerModule inside its lock; stores the id and completes the move to
     * PUBLISHED.
     */
    public void assignModuleID(int id) {
        LogEx.i(tag(), "assign module " + mName + " with id: " + id);
        AssertEx.logic(checkModuleStat(IdcModuleStat.PRE_PUBLISH));
        mModuleId = id;
        mStat = IdcModuleStat.PUBLISHED;
    }

    @Override
    public String toString() {
        return "[" + mName + ", ver: " + mVer + ", id: " + mModuleId + ", stat "
            + mStat + "]";
    }
}
