/*
 * Holds a remote result: display text, spoken text, and two flags named needSpoken and openMic,
 * each with a getter and setter. toString prints all four fields.
 */
package com.yunos.tv.ui.xoneui.resultview;

public class RemoteResultInfo {
    /**
     * The fields are package-private, so code in this package can read or set them without the
     * accessors.
     */
    String resultText;
    String spokenText;
    boolean needSpoken;
    boolean openMic;

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }


    public String getSpokenText() {
        return spokenText;
    }

    public void setSpokenText(String spokenText) {
        this.spokenText = spokenText;
    }

    public boolean isNeedSpoken() {
        return needSpoken;
    }

    public void setNeedSpoken(boolean needSpoken) {
        this.needSpoken = needSpoken;
    }

    public boolean isOpenMic() {
        return openMic;
    }

    public void setOpenMic(boolean openMic) {
        this.openMic = openMic;
    }

    @Override
    public String toString() {
        return "RemoteResultInfo{" +
                "resultText='" + resultText + '\'' +
                ", spokenText='" + spokenText + '\'' +
                ", needSpoken=" + needSpoken +
                ", openMic=" + openMic +
                '}';
    }
}
