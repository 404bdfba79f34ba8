/*
 * Stores an array of scene tips and picks some of them for a session, filtered by a distance value
 * (1 for remote-device sessions, else 0) and a mode value (1 for the ALICE style, else 0); a tip
 * whose value is 2 matches either. The random pickers draw from unused tips first, then set
 * FLAG_USED on what they return, so successive calls rotate through the pool. The group picker
 * instead caches, per distance/mode key, the indexes of the matching tips. It returns one
 * fixed-size page of them per call, moving to a different random page each time.
 */
package com.yunos.tv.cachemanager.model;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.kernel.session.SessionID;
import com.yunos.tv.utils.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneInfo {

    /**
     * Stays null when the constructor gets a null or empty list; the pickers then return an empty
     * list or null.
     */
    private SceneTipInfo[] mTips;
    /**
     * Created on first use; it maps (distance << 8) | mode to the matching group, or to null when
     * no tip matched that key.
     */
    private Map<Integer, GroupInfo> mGroupInfos;
    private static final String TAG = "SceneInfo";

    public SceneInfo(List<SceneTipInfo> tips) {
        // The tips are copied into a new array, so later changes to the caller's list do not reach
        // mTips.
        if (tips != null && tips.size() > 0 ) {
            SceneTipInfo[] mTip = new SceneTipInfo[tips.size()];
            tips.toArray(mTip);
            mTips = mTip;
        }

    }

    public List<SceneTipInfo> getSceneTipInfo(int sessionId, CacheConsants.UIStyle style, int count, List<SceneTipInfo> result) {
        // result is cleared or created, so one list can be reused across calls; its contents come
        // from the shared random picker.
        int distance = SessionID.isRemoteDevices(sessionId)?1:0;
        int mode = style == CacheConsants.UIStyle.ALICE?1:0;
        if (result == null) {
            result = new ArrayList<SceneTipInfo>();
        } else {
            result.clear();
        }
        getSceneTipInfo(mTips, distance, mode, count, result);
        return result;
    }
    /**
     * index holds positions into the tip array, split into len / count pages of count entries
     * each, and curIndex is the page returned last.
     */
    private static class GroupInfo {

        int count;
        int[] index;
        int curIndex;

        public GroupInfo(int count, int[] index) {
            this.count = count;
            this.index = index;
            curIndex = 0;
        }

        /**
         * 获取分组信息
         * @return 是否取到了分组条目
         */
        public boolean getGroupInfo(SceneTipInfo[] tips, /*out*/List<SceneTipInfo> result, int count) {
            if (count <= 0 || tips == null || index == null) {
                AppLog.e(TAG, "getGroupInfo count: " + count);
                return false;
            }

            // Example: 7 matching indexes with count 3 give 2 pages, positions 0-2 and 3-5;
            // position 6 is never returned.
            int len = index.length;
            int num = len  / count;
            if (num <= 0) {
                AppLog.e(TAG, "getGroupInfo less:" + count + ", len = " + len);
                return false;
            }
            // A new page size makes the old page number meaningless, so paging restarts at page 0
            // with the new count.
            if (count != this.count) {
                AppLog.e(TAG, "getGroupInfo no hope: count = " + count + ", prev count=" + this.count);
                this.curIndex = 0;
                this.count = count;
            }
            int i = 0;
            if (num != 1) {
                // Up to 11 random draws look for a page other than the current one; if all of them
                // hit it, the same page is returned again. Rounding then wrapping, e.g. num 2 and
                // r 0.8 give 2.1 % 2, which is page 0.
                int itr = 10;
                while (itr-- >= 0) {
                    int idx = (int)((num * Math.random() + 0.5) % num);
                    if (idx != curIndex && idx >= 0) {
                        curIndex = idx;
                        break;
                    }
                }
            } else {
                curIndex = 0;
            }
            // base is the first position of the chosen page, e.g. page 1 with count 3 reads
            // index[3] to index[5].
            int base = curIndex * count;
            for (i = base; i < base + count; i++) {
                result.add(tips[index[i]]);
            }
            return true;
        }
    };

    /**
     * On a tip, DISTANCE and MODE act as wildcards that match both the near/far and the
     * normal/child values.
     */
    public static final int DISTANCE_NEAR = 0;
    public static final int DISTANCE_FAR = 1;
    public static final int DISTANCE = 2;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_CHILD = 1;
    public static final int MODE = 2;

    public List<SceneTipInfo> getSceneTipInfoByGroup(int sessionId,
            CacheConsants.UIStyle style, int count, List<SceneTipInfo> result) {
        SceneTipInfo[] tips = mTips;
        if (result == null) {
            result = new ArrayList<SceneTipInfo>();
        } else {
            result.clear();
        }
        // result has already been cleared, but this path returns null instead of it, so callers
        // see null here and an empty list elsewhere.
        if (mTips == null || mTips.length <= 0) {
            return null;
        }
        int distance = SessionID.isRemoteDevices(sessionId)?DISTANCE_FAR:DISTANCE_NEAR;
        int mode = style == CacheConsants.UIStyle.ALICE?MODE_CHILD:MODE_NORMAL;
        // Packs distance above mode, e.g. far and child give (1 << 8) | 1 = 257.
        int key = (distance << 8) | mode;
        GroupInfo groupInfo = null;
        if (mGroupInfos == null) {
            mGroupInfos = new HashMap<Integer, GroupInfo>();
        }
        if (mGroupInfos.containsKey(key)) {
            groupInfo = mGroupInfos.get(key);
        } else {
            // The first lookup for a key scans all tips. The outcome is cached even when it is
            // null, so later calls skip the scan. The count given here only seeds the group.
            List<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < tips.length; i++) {
                SceneTipInfo tip = tips[i];
                int dist = tip.getDistance();
                int md = tip.getMode();
                if ((dist == distance || dist == DISTANCE) && (md == mode || md == MODE)) {
                    list.add(Integer.valueOf(i));
                }
            }
            if (!list.isEmpty()) {
                int [] indexes = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    indexes[i] = list.get(i);
                }
                groupInfo = new GroupInfo(count, indexes);
            }
            mGroupInfos.put(key, groupInfo);
        }
        if (groupInfo != null) {
            groupInfo.getGroupInfo(mTips, result, count);
        }
        if (!AppLog.isOnline()) {
            AppLog.d(TAG,"getSceneTipInfoByGroup" + result.toString());
        }
        return result;
    }

    /**
     * Uses the random picker with a count of 1, so the returned tip is also marked used.
     */
    public SceneTipInfo getSceneTipInfo(int sessionId, CacheConsants.UIStyle style) {
        int distance = SessionID.isRemoteDevices(sessionId)?1:0;
        return getSceneTipInfo(distance, style == CacheConsants.UIStyle.ALICE?1:0);
    }

    /**
     * Splits matching tips into unused ones, kept in result, and used ones, kept in outs, then
     * trims or tops up result to count.
     */
    private static void getSceneTipInfo(
            SceneTipInfo[] tips,
            int distance, int mode, int count, /*in/out*/List<SceneTipInfo> result) {
        if (tips == null || tips.length <= 0) {
            return;
        }
        List<SceneTipInfo> outs = new ArrayList<SceneTipInfo>();
        result.clear();
        for (int i = 0; i < tips.length; i++) {
            SceneTipInfo tip = tips[i];
            int dist = tip.getDistance();
            int md = tip.getMode();
            if ((dist == distance || dist == DISTANCE) && (md == mode || md == MODE)) {
                if (tip.hasFlag(SceneTipInfo.FLAG_USED)) {
                    outs.add(tip);
                } else {
                    result.add(tip);
                }
            }
        }
        int size = result.size();
        // With too many unused matches, random entries are removed until count remain. An index
        // equal to size falls back to 0, e.g. size 4 and r 0.9 give 4.1, so entry 0 is removed.
        if (size > count) {
            while (size > count) {
                int index = (int)(size * Math.random() + 0.5);
                if (index < 0 || index >= size) index = 0;
                result.remove(index);
                size = result.size();
            }
        } else if (size < count && outs.size() > 0) {
            int outSize = outs.size();
            while (outSize + size > count) {
                int index = (int)(outSize * Math.random() + 0.5);
                if (index < 0 || index >= outSize) index = 0;
                SceneTipInfo out = outs.remove(index);
                out.oprFlag(SceneTipInfo.FLAG_USED, true);
                outSize = outs.size();
            }
            result.addAll(outs);
        }
        // Passing false sets FLAG_USED, because true means unset, so these tips land in outs on
        // the next call.
        for(SceneTipInfo info : result) {// 取出来的标记为已使用
            info.oprFlag(SceneTipInfo.FLAG_USED, false);
        }
        if (!AppLog.isOnline()) {
            AppLog.d(TAG, "distance = " + distance + ",childMode=" + mode + ",count = " + count
                    + "result = " + result.toString() + " source data = " + Arrays.toString(tips));
        }
    }

    /**
     * distance and mode are the raw 0/1 values; returns null when no tip matches.
     */
    public SceneTipInfo getSceneTipInfo(int distance, int mode) {
        List<SceneTipInfo> result = new ArrayList<SceneTipInfo>();
        getSceneTipInfo(mTips, distance, mode, 1, result);
        return result.size() > 0 ? result.get(0) : null;
    }

    public String getString(int sessionId, CacheConsants.UIStyle style) {
        SceneTipInfo tip = getSceneTipInfo(sessionId, style);
        return tip != null ? tip.getTip() : null;
    }

    /**
     * Returns the internal array itself, so changes to it or to its tips affect later picks.
     */
    public SceneTipInfo[] getTips() {
        return mTips;
    }

    @Override
    public String toString() {
        return "SceneInfo{" +
                "mTips=" + Arrays.toString(mTips) +
                '}';
    }
}
