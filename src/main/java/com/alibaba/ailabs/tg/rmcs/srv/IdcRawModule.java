/*
 * Special module that takes raw client packets through its own listener instead of virtual
 * connections and sends raw packets to one client or to all. IdcMgr keeps at most one, apart from
 * ordinary modules.
 */
package com.alibaba.ailabs.tg.rmcs.srv;

import com.alibaba.ailabs.tg.idc.packet.BaseIdcPacket;
import com.alibaba.ailabs.tg.share.all.utils.AssertEx;

public class IdcRawModule extends IdcModule {
    public interface IIdcRawPacketListener {
        void onRawPacket(BaseIdcPacket packet, int cid);
    }

    /**
     * Set once; terminateIf clears it so a new listener can be set later.
     */
    private IIdcRawPacketListener mRawPacketListener;

    @Override
    public boolean terminateIf() {
        boolean bSuperRet = super.terminateIf();

        mRawPacketListener = null;

        return bSuperRet;
    }

    /**
     * Asserts that no listener is set yet, so it cannot be replaced without terminateIf.
     */
    public void setRawPacketListener(IIdcRawPacketListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic(mRawPacketListener == null);
        mRawPacketListener = listener;
    }

    public IIdcRawPacketListener getRawPacketListener() {
        AssertEx.logic(mRawPacketListener != null);
        return mRawPacketListener;
    }

    /**
     * Asserts the client exists and the module is PUBLISHED before sending.
     */
    public void sendRawPakcet(BaseIdcPacket packet, int cid) {
        AssertEx.logic(packet != null);
        AssertEx.logic(IdcMgr.getInst().isExistedClientID(cid));
        AssertEx.logic(checkModuleStat(IdcModuleStat.PUBLISHED));
        IdcMgr.getInst().sendPacketToClient(packet, cid);
    }

    public void broadcastRawPakcet(BaseIdcPacket packet) {
        AssertEx.logic(packet != null);
        AssertEx.logic(checkModuleStat(IdcModuleStat.PUBLISHED));
        IdcMgr.getInst().broadcastPacket(packet);
    }
}
