package com.yunos.tv.cachemanager.model;

/**
 * The foreground video's episode list ("general", JSON text) and the current episode index, as the
 * foreground app returns them from getSceneInfo.
 */
public class VideoSelectionInfo {
    private String general;
    private String index;

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "VideoSelectionInfo{" + "general='" + general + '\'' + ", index='" + index + '\'' + '}';
    }
}
