/*
 * Turns command request packets from connected clients into handler objects and tracks each
 * handler until it replies or is cancelled. handleCmdReq picks a handler class by packet ID,
 * records it in mHandlers and runs it; sendResp stamps the request ID on the reply, sends it
 * through IdcMgr and drops the handler. handleClientError cancels the pending handlers of one
 * client, and freeInstIf cancels all of them. handleSpecialCmdReq handles the launch packet
 * directly by starting a service or an activity from an Intent.
 */
package com.alibaba.ailabs.tg.rmcs.srv;

import android.content.Context;
import android.content.Intent;

import com.alibaba.ailabs.tg.idc.packet.BaseIdcPacket;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_CmdReqBase;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_CmdRespBase;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_LaunchSth;
import com.alibaba.ailabs.tg.rmcs.cmd.CmdHandlerBase;
import com.alibaba.ailabs.tg.rmcs.cmd.CmdHandler_PackageInfo;
import com.alibaba.ailabs.tg.rmcs.cmd.CmdHandler_PathInfo;
import com.alibaba.ailabs.tg.rmcs.cmd.CmdHandler_ScreenShot;
import com.alibaba.ailabs.tg.rmcs.cmd.CmdHandler_SysProp;
import com.alibaba.ailabs.tg.rmcs.cmd.CmdHandler_TvComplianceProp;
import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;

import java.util.HashSet;

public class IdcCmdFactory {
    private Context mContext;
    /**
     * Handlers that have run but have not yet replied or been cancelled; every removal goes
     * through removeHandlerIf, which calls cancelIf only when the handler was actually present.
     */
    private HashSet<CmdHandlerBase> mHandlers = new HashSet<>();

    private static volatile IdcCmdFactory mInst = null;

    private IdcCmdFactory() {
    }

    private IdcCmdFactory(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    private String tag() {
        return LogEx.tag(IdcCmdFactory.this);
    }

    public static IdcCmdFactory getInst(Context ctx) {
        if (null == mInst) {
            synchronized (IdcCmdFactory.class) {
                if (null == mInst) {
                    mInst = new IdcCmdFactory(ctx);
                }
            }
        }
        return mInst;
    }

    public static void freeInstIf() {
        if (null != mInst) {
            IdcCmdFactory bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    /**
     * Unlike getInst(Context), this never creates the instance and asserts that one exists.
     */
    public static IdcCmdFactory getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private void closeObj() {
        removeAll();
    }

    /*
    * pick a handler by packet id and run it
    * */
    public void handleCmdReq(int cid, IdcPacket_CmdReqBase cmdReq) {
        // The client ID must be one IdcMgr still knows, since the reply is later sent to it.
        AssertEx.logic(IdcMgr.getInst().isExistedClientID(cid));
        AssertEx.logic(null != cmdReq);

        CmdHandlerBase handler = null;
        int pktID = cmdReq.getPacketID();
        // Each request gets a new handler bound to its client ID; a packet ID outside this chain
        // fails the logic assertion.
        if (20500 == pktID) {
            handler = new CmdHandler_PackageInfo(mContext, cid);
        } else if (20700 == pktID) {
            handler = new CmdHandler_PathInfo(mContext, cid);
        } else if (20900 == pktID) {
            handler = new CmdHandler_ScreenShot(mContext, cid);
        } else if (21100 == pktID) {
            handler = new CmdHandler_SysProp(mContext, cid);
        } else if (21300 == pktID) {
            handler = new CmdHandler_TvComplianceProp(mContext, cid);
        } else {
            AssertEx.logic(false);
        }

        // The handler is recorded before execute, so sendResp finds it even when the reply is sent
        // from inside execute.
        addHandler(handler);
        handler.execute(cmdReq);
    }

    public void handleSpecialCmdReq(int cid, BaseIdcPacket cmdReq) {
        int pktID = cmdReq.getPacketID();
        if (20400 == pktID) {
            launchSth((IdcPacket_Cmd_LaunchSth) cmdReq);
        } else {
            AssertEx.logic(false);
        }
    }

    public void sendResp(CmdHandlerBase handler, IdcPacket_CmdRespBase baseResp) {
        AssertEx.logic(null != handler);
        AssertEx.logic(null != baseResp);
        // The reply must come in with request ID 0; it is then set to the handler's request ID,
        // which ties the reply to its request.
        AssertEx.logic(0 == baseResp.mCmdReqID);
        baseResp.mCmdReqID = handler.getReqID();
        IdcMgr.getInst().sendPacketToClient(baseResp, handler.getCid());

        // After sending, the handler is removed and cancelled; a second reply for the same
        // handler, or one after handleClientError, fails this assertion.
        boolean bRet = removeHandlerIf(handler);
        AssertEx.logic(bRet);
    }

    public void handleClientError(int failedCid) {
        LogEx.i(tag(), "hit, client id: " + failedCid);
        // Iterates over a copy because removeHandlerIf changes the set.
        for (Object iter : mHandlers.toArray()) {
            CmdHandlerBase hdr = (CmdHandlerBase) iter;
            if (failedCid == hdr.getCid()) {
                removeHandlerIf((CmdHandlerBase) iter);
            }
        }
        // Second pass checks that no pending handler for the failed client is left.
        for (Object iter : mHandlers.toArray()) {
            AssertEx.logic(failedCid != ((CmdHandlerBase) iter).getCid());
        }
    }

    private void addHandler(CmdHandlerBase handler) {
        AssertEx.logic(null != handler);
        boolean bRet = mHandlers.add(handler);
        // A false result from add means an equal handler is already pending.
        AssertEx.logic(bRet);
    }

    private boolean removeHandlerIf(CmdHandlerBase handler) {
        AssertEx.logic(null != handler);
        boolean bRet = mHandlers.remove(handler);
        if (bRet) {
            handler.cancelIf();
        }
        return bRet;
    }

    private void removeAll() {
        LogEx.i(tag(), "hit");
        for (Object iter : mHandlers.toArray()) {
            removeHandlerIf((CmdHandlerBase) iter);
        }
        // Every handler has been cancelled and removed when the set ends empty.
        AssertEx.logic(mHandlers.isEmpty());
    }

    private void launchSth(IdcPacket_Cmd_LaunchSth cmd) {
        AssertEx.logic(null != cmd);
        LogEx.i(tag(), "hit");

        Intent intent = new Intent();
        intent.setAction(cmd.mAction);
        // The Intent carries only the action and the extra string under the key idc_cmd_extra, so
        // the system resolves the target from the action.
        intent.putExtra("idc_cmd_extra", cmd.mExtraStr);

        if (IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType.service == cmd.mLaunchType) {
            try {
                mContext.startService(intent);
            } catch (Exception e) {
                //need not throw the exception, only log it
                LogEx.e(tag(), "startService failed: " + intent.getAction() + ", " + e.toString());
            }
        } else if (IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType.activity_new == cmd.mLaunchType) {
            // Starting an activity from a non-activity context such as the application context
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                //need not throw the exception, only log it
                LogEx.e(tag(), "startActivity failed: " + intent.getAction() + ", " + e.toString());
            }
        } else {
            // Any other launch type is only logged and nothing is started.
            LogEx.e(tag(), "no longer supported: " + cmd.mLaunchType);
        }
    }
}
