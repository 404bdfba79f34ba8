/*
 * Central registry that tracks connected clients, published modules and the single raw module, and
 * routes packets and virtual-connection events between them. Clients and modules get integer ids
 * from shared counters in Global. Virtual connections are stored as "cid->mid" strings, so client
 * data reaches a module's listener only after a syn has added that key. Registering or
 * unregistering a module broadcasts an availability packet to every client, and a newly connected
 * client is first announced to the raw module and then sent one availability packet per module.
 * mLock guards the collections, and listener callbacks and packet sends run only after it is
 * released; getInst creates the one instance lazily and freeInstIf tears it down.
 */
package com.alibaba.ailabs.tg.rmcs.srv;

import android.os.RemoteException;
import android.util.SparseArray;

import com.alibaba.ailabs.tg.idc.packet.BaseIdcPacket;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_ModuleAvailability;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_VConnFin;
import com.alibaba.ailabs.tg.rmcs.Global;
import com.alibaba.ailabs.tg.share.all.utils.AssertEx;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

class IdcMgr {
    //valid id range: [1, Integer.MAX_VALUE - 1]
    public static final int CLIENT_ID_INVALID = 0;
    //valid id range:[1, Integer.MAX_VALUE]
    public static final int MODULE_ID_INVALID = 0;

    /**
     * Published ordinary modules keyed by their assigned id; the raw module is never stored here.
     */
    private SparseArray<IdcModule> mModules = new SparseArray<>();
    /**
     * Connected clients keyed by the id handed out in handleClientConnected.
     */
    private SparseArray<IdcClient> mClients = new SparseArray<>();
    /**
     * At most one raw module, kept apart from mModules; it is told about every client that
     * connects or disconnects, with or without a virtual connection.
     */
    private IdcRawModule mRawModule;

    // 存放client和module间的vconn 客户端和module id的拼接
    private HashSet<String> mVConns = new HashSet<>();
    /**
     * Guards mModules, mClients, mVConns and mRawModule; the id counters use the IdcMgr.class
     * monitor instead.
     */
    private final Object mLock = new Object();
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Volatile so the unsynchronized first check in getInst sees a fully constructed instance.
     */
    private static volatile IdcMgr mInst;
    private IdcMgr() {
        LogEx.i(tag(), "hit");
        //start ids at a random value
        Global.mNextIdcModuleID = (int) (Math.random() * (double) Integer.MAX_VALUE);
        Global.mNextIdcClientID = (int) (Math.random() * (double) Integer.MAX_VALUE);
    }

    /**
     * Advances the shared client counter under the class monitor and returns the new id, keeping
     * it in [1, Integer.MAX_VALUE - 1]. Example: from Integer.MAX_VALUE - 1 the increment gives
     * Integer.MAX_VALUE, which is skipped by a second increment that overflows to
     * Integer.MIN_VALUE, and the < 1 check then resets it to 1.
     */
    private static int generateClientId() {
        synchronized (IdcMgr.class) {
            ++Global.mNextIdcClientID;
            if (Global.mNextIdcClientID == Integer.MAX_VALUE) {
                ++Global.mNextIdcClientID;
            }
            if (Global.mNextIdcClientID < 1) {
                Global.mNextIdcClientID = 1;
                if (Global.mNextIdcClientID == 0) {
                    ++Global.mNextIdcClientID;
                }
            }
            return Global.mNextIdcClientID;
        }
    }

    /**
     * Same scheme as generateClientId, but Integer.MAX_VALUE is a valid module id; only the
     * following overflow to Integer.MIN_VALUE is caught and wrapped to 1, so ids stay in [1,
     * Integer.MAX_VALUE].
     */
    private static int generateModuleId() {
        synchronized (IdcMgr.class) {
            ++Global.mNextIdcModuleID;
            if (Global.mNextIdcModuleID < 1) {
                Global.mNextIdcModuleID = 1;
                if (Global.mNextIdcModuleID == 0) {
                    ++Global.mNextIdcModuleID;
                }
            }
            return Global.mNextIdcModuleID;
        }
    }

    private IdcModule getModuleByID(int mid) {
        IdcModule mod = mModules.get(mid);
        return mod;
    }

    private IdcClient getClientByID(int cid) {
        IdcClient client = mClients.get(cid);
        return client;
    }

    private boolean checkVConn(int cid, int mid) {
        return mVConns.contains(getVConnKey(cid, mid));
    }

    /**
     * Builds the mVConns key for a client/module pair, e.g. client 5 and module 12 give "5->12".
     */
    private String getVConnKey(int cid, int mid) {
        return cid + "->" + mid;
    }

    /**
     * Runs on the instance freeInstIf has just detached: removes every module that is not built in
     * and terminates it after the lock is released. Built-in modules, the raw module and the
     * clients are left in place.
     */
    private void closeObj() {
        LogEx.i(tag(), "hit");

        List<IdcModule> unregisteredModules = new LinkedList<>();
        synchronized (mLock) {
            int size = mModules.size();
            // Walks backward so removeAt does not shift entries that have not been visited yet.
            for (int i = size - 1; i >= 0; --i) {
                IdcModule module = mModules.valueAt(i);
                if (module.isBuiltin()) {
                    //if module is built in, leave it alone
                    LogEx.e(tag(), "built in module " + module.toString() + " is not unregistered");
                    continue;
                }

                //for those unreleased module
                //terminate it.
                LogEx.e(tag(), "module " + module.toString() + " is not unreigstered");
                mModules.removeAt(i);
                unregisteredModules.add(module);
            }
        }
        for (IdcModule mod : unregisteredModules) {
            if (mod != null) {
                LogEx.e(tag(), "terminate remaining module: " + mod.toString());
                mod.terminateIf();
            }
        }
    }

    private boolean isValid(IdcModule mod) {
        // A null module passes null to StrUtil instead of calling getModuleName, whose own
        // assertion requires a valid name.
        return StrUtil.isValidStr(mod == null ? null : mod.getModuleName());
    }

    /**
     * Sends the newly connected client one online packet per registered module plus one for the
     * raw module, if any. Packets are built under the lock as a snapshot and sent afterwards;
     * getModuleID asserts that each module is PUBLISHED.
     */
    private void notifyAllAvailableModules(int cid) {
        LogEx.i(tag(), "hit, cid: " + cid);

        List<IdcPacket_ModuleAvailability> packets = new ArrayList<>();
        synchronized (mLock) {
            SparseArray<IdcModule> modules = mModules;
            for (int i = 0; i < modules.size(); ++i) {
                IdcModule mod = modules.valueAt(i);
                IdcPacket_ModuleAvailability packet = new IdcPacket_ModuleAvailability();
                packet.mModuleName = mod.getModuleName();
                packet.mModuleVer = mod.getModuleVersion();
                packet.mModuleExtProp = mod.getExtProperties();
                packet.mModuleID = mod.getModuleID();
                packet.mIsOnLine = true;
                packets.add(packet);
            }
            IdcModule mod = mRawModule;
            if (mod != null) {
                IdcPacket_ModuleAvailability packet = new IdcPacket_ModuleAvailability();
                packet.mModuleName = mod.getModuleName();
                packet.mModuleVer = mod.getModuleVersion();
                packet.mModuleExtProp = mod.getExtProperties();
                packet.mModuleID = mod.getModuleID();
                packet.mIsOnLine = true;
                packets.add(packet);
            }
        }
        for (int i = 0; i < packets.size(); ++i) {
            IdcPacket_ModuleAvailability packet = packets.get(i);
            LogEx.i(tag(), "cid = " + cid + ", send module info: " + packet.toString());
            sendPacketToClient(packet, cid);
        }
    }

    /**
     * Builds one availability packet for mod and sends it to every connected client; isOnline
     * false announces removal.
     */
    private void broadcastModuleAvailability(IdcModule mod, boolean isOnline) {
        AssertEx.logic(mod != null);

        LogEx.i(tag(), "module: " + mod.toString() + ", online: " + isOnline);
        IdcPacket_ModuleAvailability packet = new IdcPacket_ModuleAvailability();
        packet.mModuleName = mod.getModuleName();
        packet.mModuleVer = mod.getModuleVersion();
        packet.mModuleExtProp = mod.getExtProperties();
        packet.mModuleID = mod.getModuleID();
        packet.mIsOnLine = isOnline;

        broadcastPacket(packet);
    }

    /**
     * Rejects modules without a valid name, then refuses a second registration of the same object,
     * which indexOfValue compares by identity. mod must be in PRE_PUBLISH, as publish leaves it,
     * because assignModuleID moves it to PUBLISHED. An older ordinary module with the same name,
     * ignoring case, is treated as dead and terminated after the lock is released, so its offline
     * packet goes out before the new module's online packet.
     */
    public void registerModule(IdcModule mod) {
        if (!isValid(mod)) {
            LogEx.e(tag(), "mod is null or name is null");
            return;
        }
        // The id is drawn before the duplicate checks, so a rejected registration still consumes
        // one counter value.
        int moduleId = generateModuleId();

        IdcModule resetModule = null;
        synchronized (mLock) {
            int index = mModules.indexOfValue(mod);
            if (index >= 0) {
                LogEx.e(tag(), "mod has register: " + mod.toString());
                return;
            }

            if (mod == mRawModule) {
                LogEx.e(tag(), "mod has register: " + mod.toString());
                return;
            }

            mod.assignModuleID(moduleId);

            if (!(mod instanceof  IdcRawModule)) {
                LogEx.i(tag(), "register module " + mod.toString());
                //check if last one is dead
                String moduleName = mod.getModuleName();
                for (int i = 0; i < mModules.size(); ++i) {
                    IdcModule item = mModules.valueAt(i);
                    if (moduleName.equalsIgnoreCase(item.getModuleName())) {
                        resetModule = item;
                        break;
                    }
                }
                mModules.put(moduleId, mod);
            } else {
                // Only one raw module may exist; resetModule takes any previous one so it is
                // terminated like a dead same-name module.
                AssertEx.logic("should have only one raw module", mRawModule == null);
                resetModule = mRawModule;
                LogEx.i(tag(), "register raw module " + mod.toString());
                mRawModule = (IdcRawModule) mod;
            }
        }


        if (resetModule != null) {
            LogEx.i(tag(), "found dead module: " + resetModule.toString());
            //for dead module, asume it is died
            //and should be auto free
            resetModule.terminateIf();
        }
        broadcastModuleAvailability(mod, true);
    }

    /**
     * Looks up mid first as the raw module, then in mModules, removes the match and broadcasts it
     * as offline. Returns false when neither holds mid.
     */
    public boolean unregisterModule(int mid) {
        IdcModule mod = null;
        boolean bRet = false;

        synchronized (mLock) {
            mod = mRawModule;
            if (mod != null && mid == mod.getModuleID()) {
                LogEx.i(tag(), "unregister raw module " + mod.toString());
                mRawModule = null;
            } else {
                mod = getModuleByID(mid);
                if (mod != null) {
                    LogEx.i(tag(), "unregister module " + mod.toString());
                    mModules.remove(mid);
                }
            }
        }
        if (mod != null) {
            broadcastModuleAvailability(mod, false);
            bRet = true;
        }
        return bRet;
    }

    /**
     * True when mid belongs to a module in mModules or to the raw module.
     */
    public boolean isExistedModuleID(int mid) {
        boolean bExisted = false;
        synchronized (mLock) {
            if (mModules.indexOfKey(mid) >= 0) {
                bExisted = true;
            } else if (mRawModule != null && mid == mRawModule.getModuleID()) {
                bExisted = true;
            }
        }
        return bExisted;
    }

    /**
     * Registers a new client and returns its id, or CLIENT_ID_INVALID if the same object, compared
     * by identity, is already registered. The raw module is told about the client before the
     * client receives the availability of all modules.
     */
    public int handleClientConnected(IdcClient client) {
        int cid = 0;
        IdcRawModule rawModuleBak = null;
        synchronized (mLock) {
            int idx = mClients.indexOfValue(client);
            if (idx >= 0) {
                LogEx.e(tag(), "client ID has exist");
                return CLIENT_ID_INVALID;
            }
            cid = generateClientId();
            mClients.put(cid, client);
            LogEx.i(tag(), "client ID is " + cid + ", client count " + mClients.size() + ", client: " +
                client);

            rawModuleBak = mRawModule;
        }
        if (rawModuleBak != null) {
            try {
                // Any Throwable from the raw module's listener is logged and swallowed so the
                // client still gets its module list.
                rawModuleBak.getClientListener().onClientEnter(cid);
            } catch (Throwable ex) {
                LogEx.e(tag(), "RemoteException: " + ex);
            }
        }
        notifyAllAvailableModules(cid);
        return cid;
    }

    /**
     * Removes cid, drops its vconn keys and tells the raw module plus each module that had a
     * virtual connection with cid that the client left. Unknown ids are logged and ignored.
     */
    public void handleClientDisconnected(int cid) {
        ArrayList<IdcModule> modulesBak = new ArrayList<IdcModule>();
        synchronized (mLock) {
            if (mClients.indexOfKey(cid) < 0) {
                LogEx.e(tag(), "client ID is " + cid + " no exist ");
                return;
            }
            mClients.remove(cid);
            LogEx.i(tag(), "client ID is " + cid + ", client count " + mClients.size());
            if (mRawModule != null) {
                modulesBak.add(mRawModule);
            }
            for (int i = 0; i < mModules.size(); ++i) {
                IdcModule m = mModules.valueAt(i);
                // remove returns true only when the key existed, so this both drops the vconn and
                // selects which modules to notify.
                if (mVConns.remove(getVConnKey(cid, m.getModuleID()))) {
                    modulesBak.add(m);
                } else {
                    LogEx.w(tag(), "module " + m.toString() + " have no virtual connection with client " + cid);
                }
            }
        }
        for (IdcModule each : modulesBak) {
            LogEx.i(tag(), "notify client leave to " + each.toString());
            try {
                each.getClientListener().onClientLeave(cid);
            } catch (Throwable ex) {
                ex.printStackTrace();
                LogEx.e(tag(), "RemoteException: " + ex);
            }
        }
    }

    public boolean isExistedClientID(int cid) {
        synchronized (mLock) {
            return mClients.indexOfKey(cid) >= 0 ? true : false;
        }
    }

    /**
     * Opens a virtual connection at a client's request: the target must be an ordinary registered
     * module and the client must be connected. A repeated syn for an open pair is discarded, so
     * onClientEnter fires once per connection. Only RemoteException from the listener is caught
     * here.
     */
    public void handleVConnSyn(int cid, int targetModuleID) {
        IdcModule module;
        synchronized (mLock) {
            module = mModules.get(targetModuleID);
            if (module == null || mClients.indexOfKey(cid) < 0) {
                LogEx.e(tag(), "client =  " + cid + " or module =  " + targetModuleID + " no exist");
                return;
            }
            String key = getVConnKey(cid, targetModuleID);
            if (mVConns.contains(key)) {
                LogEx.w(tag(), "discard syn, client " + cid + " already virtual connect to module " +
                    module.toString());
                return;
            }
            LogEx.i(tag(), "client " + cid + " enter module " + module.toString());
            mVConns.add(key);
        }
        try {
            module.getClientListener().onClientEnter(cid);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes a virtual connection at the client's request. The key is removed before the checks,
     * so the pair leaves mVConns even when its module or client is already gone; onClientLeave
     * fires only when all three conditions hold.
     */
    public void handleVConnFin(int cid, int targetModuleID) {
        IdcModule module;
        synchronized (mLock) {
            String key = getVConnKey(cid, targetModuleID);
            module = mModules.get(targetModuleID);
            boolean isVConn = mVConns.remove(key);
            if (module == null || mClients.indexOfKey(cid) < 0 || !isVConn) {
                LogEx.e(tag(), "client =  " + cid + " or module =  " + targetModuleID + " or isVConn = " + isVConn + " no exist");
                return;
            }
        }
        try {
            module.getClientListener().onClientLeave(cid);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards client data only when the pair is virtually connected; otherwise it is dropped
     * without a log. The module receives the whole backing array of buf, regardless of position or
     * limit, so buf must be array-backed.
     */
    public void handleVConnData(int cid, int targetModuleID, ByteBuffer buf) {
        IdcModule module = null;
        synchronized (mLock) {
            String key = getVConnKey(cid, targetModuleID);
            if (mVConns.contains(key)) {
                module = mModules.get(targetModuleID);
            }
        }
        if (module != null) {
            try {
                module.getClientListener().onClientData(cid, buf.array());
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Module-initiated close, taking the module id first. After removing the pair it sends the
     * client a VConnFin for this module and then calls the module's onClientLeave.
     */
    public void closeVConn(int targetModuleID, int cid) {
        IdcModule module;
        synchronized (mLock) {
            String key = getVConnKey(cid, targetModuleID);
            module = mModules.get(targetModuleID);
            boolean isVConn = mVConns.remove(key);
            if (module == null || mClients.indexOfKey(cid) < 0 || !isVConn) {
                LogEx.e(tag(), "client =  " + cid + " or module =  " + targetModuleID + " or isVConn = " + isVConn + " no exist");
                return;
            }
        }
        IdcPacket_VConnFin packet = new IdcPacket_VConnFin();
        packet.mModuleID = targetModuleID;
        sendPacketToClient(packet, cid);
        try {
            module.getClientListener().onClientLeave(cid);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up cid under the lock and sends outside it; a null packet or an unknown cid is
     * ignored.
     */
    public void sendPacketToClient(BaseIdcPacket packet, int cid) {
        if (packet != null) {
            IdcClient idcClient = null;
            synchronized (mLock) {
                idcClient = getClientByID(cid);
            }
            if (idcClient != null) {
                idcClient.sendPacket(packet);
            }
        }
    }

    /**
     * Copies the client ids under the lock and sends to each outside it; a client that disconnects
     * meanwhile is skipped by the lookup in sendPacketToClient.
     */
    public void broadcastPacket(BaseIdcPacket packet) {
        if (packet != null) {
            List<Integer> cids = new ArrayList<>();
            synchronized (mLock) {
                for (int i = 0; i < mClients.size(); ++i) {
                    cids.add(mClients.keyAt(i));
                }
            }
            for (int i = 0; i < cids.size(); ++i) {
                sendPacketToClient(packet, cids.get(i));
            }
        }
    }

    /**
     * Hands a raw packet from client cid to the raw module's listener; with no raw module it is
     * dropped. getRawPacketListener asserts that a listener is set.
     */
    public void handleRawPacket(BaseIdcPacket packet, int cid) {
        IdcRawModule mod;
        synchronized (mLock) {
            mod = mRawModule;
        }
        if (mod != null && packet != null) {
            IdcRawModule.IIdcRawPacketListener l = mod.getRawPacketListener();
            if (l != null) {
                l.onRawPacket(packet, cid);
            }
        }
    }

    /**
     * Detaches the singleton under the class monitor, so later getInst calls build a new instance,
     * then closes the old one outside that monitor.
     */
    public static void freeInstIf() {
        IdcMgr bak = null;
        synchronized (IdcMgr.class) {
            if (mInst != null) {
                bak = mInst;
                mInst = null;
            }
        }
        if (bak != null) {
            bak.closeObj();
        }
    }

    /**
     * Lazy singleton with double-checked locking on IdcMgr.class, the same monitor the id
     * generators use.
     */
    public static IdcMgr getInst() {
        if (mInst == null) {
            synchronized (IdcMgr.class) {
                if (mInst == null) {
                    mInst = new IdcMgr();
                }
            }
        }
        return mInst;
    }

    /**
     * Reports whether an instance exists without creating one, unlike getInst.
     */
    public static boolean haveInst() {
        synchronized (IdcMgr.class) {
            return mInst != null;
        }
    }
}
