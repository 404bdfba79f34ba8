package com.alibaba.ailabs.tg.rmcs.srv;

import android.content.Context;

import com.alibaba.ailabs.tg.share.SharelibCtx;
import com.alibaba.ailabs.tg.share.all.nioasynsock.AsynSockModule;

public class IdcBu {
    public static void create(Context ctx) {
        SharelibCtx.setCtx(ctx.getApplicationContext());
        IdcMgr.getInst();
        IdcCmdFactory.getInst(ctx);
        AsynSockModule.initModule();
        Acceptor.getInst(ctx);
        IdcClientsMgr.getInst(ctx);
    }

    public static void freeIf() {
        IdcClientsMgr.freeInstIf();
        Acceptor.freeInstIf();
        AsynSockModule.freeModule();
        IdcCmdFactory.freeInstIf();
        IdcMgr.freeInstIf();
    }
}
