/*
 * Holds one scene tip: its text, optional TTS text, picture and far-mic setting, the mode and
 * distance it applies to, and a bit flag word that SceneInfo uses to track which tips were already
 * returned.
 */
package com.yunos.tv.cachemanager.model;

import android.content.Context;

public class SceneTipInfo {
    private int mode;
    private int distance;
    private String tip;
    private String tts;
    private boolean openFarMic;
    private String pic;
    /**
     * A bit set of the FLAG_ values; it starts at FLAG_NORMAL, meaning no bits are set.
     */
    private int flag = 0;
    public static final int FLAG_NORMAL = 0;
    public static final int FLAG_USED = 1 << 0;

    public SceneTipInfo(Context cnx, int id, int mode, int distance) {
        this.mode = mode;
        this.distance = distance;
        // id is a string resource id, resolved at once through the context's resources.
        this.tip = cnx.getResources().getString(id);
    }

    public SceneTipInfo(String tip, int mode, int distance) {
        this.mode = mode;
        this.distance = distance;
        this.tip = tip;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }

    public boolean isOpenFarMic() {
        return openFarMic;
    }

    public void setOpenFarMic(boolean openFarMic) {
        this.openFarMic = openFarMic;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * True when any bit of the given mask is set.
     */
    public boolean hasFlag(int flag) {
        return (this.flag & flag) != 0;
    }

    /**
     * The second argument means unset: true clears the bits and false sets them, e.g.
     * oprFlag(FLAG_USED, false) turns flag 0 into 1.
     */
    public void oprFlag(int flag, boolean unset) {
        if (unset) {
            this.flag &= ~flag;
        } else {
            this.flag |= flag;
        }
    }

    @Override
    public String toString() {
        return "SceneTipInfo{" +
                "mode=" + mode +
                ", distance=" + distance +
                ", tip='" + tip + '\'' +
                ", tts='" + tts + '\'' +
                ", openFarMic=" + openFarMic +
                ", pic='" + pic + '\'' +
                ", flag=" + flag +
                '}';
    }
}
