/*
 * Holds two lists of scene tips, big and small, with a toString for logging.
 */
package com.yunos.tv.cachemanager.model;

import java.util.List;

public class RecommendInfo {
    public List<SceneTipInfo> bigInfos;
    public List<SceneTipInfo> smallInfos;

    @Override
    public String toString() {
        return "RecommendInfo{" +
                "bigInfos=" + bigInfos +
                ", smallInfos=" + smallInfos +
                '}';
    }
}
