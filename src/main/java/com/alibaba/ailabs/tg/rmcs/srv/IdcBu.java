/*
 * Starts and stops the server side as a whole. create sets the shared library context, then brings
 * up IdcMgr, the command factory, the socket module, the acceptor and the client manager, and
 * publishes a raw module. freeIf tears these down in reverse: clients first, then the acceptor,
 * then the socket module, the command factory and IdcMgr. The raw module turns key packets into
 * virtual key presses, and its client callbacks do nothing.
 */
package com.alibaba.ailabs.tg.rmcs.srv;

import android.content.Context;

import com.alibaba.ailabs.tg.idc.IdcException;
import com.alibaba.ailabs.tg.idc.packet.BaseIdcPacket;
import com.alibaba.ailabs.tg.idc.packet.IdcRawPacket_OpCmd_Key;
import com.alibaba.ailabs.tg.rmcs.utils.SystemProUtils;
import com.alibaba.ailabs.tg.sdk.aidl.IIdcClientListener;
import com.alibaba.ailabs.tg.share.SharelibCtx;
import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynSockModule;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.yunos.tv.kernel.session.RomSystemSetting;

public class IdcBu {
    public static void create(Context ctx) {
        SharelibCtx.setCtx(ctx.getApplicationContext());
        IdcMgr.getInst();
        IdcCmdFactory.getInst(ctx);
        // The socket module is initialised before Acceptor creates its server sockets. freeIf
        // frees it only after the clients and acceptors are closed.
        AsynSockModule.initModule();
        Acceptor.getInst(ctx);
        IdcClientsMgr.getInst(ctx);
        publishRawModule(ctx.getApplicationContext());
    }

    public static void freeIf() {
        IdcClientsMgr.freeInstIf();
        Acceptor.freeInstIf();
        AsynSockModule.freeModule();
        IdcCmdFactory.freeInstIf();
        IdcMgr.freeInstIf();
    }

    /**
     * The raw module takes the clients' raw input; a key packet becomes a virtual key press (on
     * keyClick and keyDown, so that a down/up pair presses once).
     */
    private static void publishRawModule(final Context ctx) {
        IdcRawModule mod = new IdcRawModule();
        try {
            // The module name is the application package name followed by ":raw".
            mod.setModuleInfo(ctx.getPackageName() + ":raw", SystemProUtils.getAppVersionCode(ctx), true);
            mod.setClientListener(new IIdcClientListener.Stub() {
                @Override
                public void onClientEnter(int cid) { }

                @Override
                public void onClientLeave(int cid) { }

                @Override
                public void onClientData(int cid, byte[] buf) { }

                @Override
                public void onModuleEnter(int modId) { }
            });
            mod.setRawPacketListener(new IdcRawModule.IIdcRawPacketListener() {
                @Override
                public void onRawPacket(BaseIdcPacket packet, int cid) {
                    // Raw packets of any other type are ignored by this listener.
                    if (packet instanceof IdcRawPacket_OpCmd_Key) {
                        IdcRawPacket_OpCmd_Key key = (IdcRawPacket_OpCmd_Key) packet;
                        if (key.op != IdcRawPacket_OpCmd_Key.KeyCmdOp.keyUp) {
                            RomSystemSetting.sendVirtualKey(ctx, key.keyCode);
                        }
                    }
                }
            });
            mod.publish();
        } catch (IdcException ex) {
            LogEx.e("IdcBu", "publish raw module failed: " + ex);
        }
    }
}
