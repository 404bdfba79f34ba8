/*
 * Holds one text to be spoken, cut into chunks of at most MAX_TTS_LENTH characters, and hands them
 * out in order. It also tracks how many characters the dropped chunks took up, so a position
 * counted in the chunk in progress maps back to the whole text. The chunk list, that offset and
 * the cancel flag are guarded by mLock.
 */
package com.yunos.tv.kernel.voice;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceInfo {
    private List<String> mTtsList = new ArrayList<String>();// TTS暂存队列
    private int mTtsIndexBase = 0;// TTS匹配起点

    private boolean mIsCancel;
    private boolean mIsStarted = true;
    private Object mLock = new Object();
    private String mTtsContent;

    private VoiceCallback mVoiceCallback;
    private boolean mHasVoice;


    public final static int MAX_TTS_LENTH = 300;

    public VoiceInfo(String text, VoiceCallback callback) {
        super();
        mTtsIndexBase = 0;
        mTtsList.clear();
        mTtsContent = text;
        mVoiceCallback = callback;
        // 对TTS文本队列进行切分
        String ttsStr = text;
        int endIndex = 0;
        if (!TextUtils.isEmpty(text)) {
            // A 650-character text gives chunks of 300, 300 and 50; an empty or null text gives
            // none, so getNext returns null.
            while (ttsStr.length() > 0) {
                endIndex = Math.min(ttsStr.length(), MAX_TTS_LENTH);
                mTtsList.add(ttsStr.substring(0, endIndex));
                ttsStr = ttsStr.substring(endIndex);
            }
        }
    }

    /**
     * mIsStarted marks the first call, which returns the head chunk and keeps it; each later call
     * drops the head and returns the next one. Returns null when no chunk is available.
     */
    public String getNext() {
        synchronized (mLock) {
            String t = null;
            int len = mTtsList.size();
            if (mIsStarted) {
                mIsStarted = false;
                if (len > 0) {
                    t = mTtsList.get(0);
                }
            } else if (len > 1) {
                t = mTtsList.remove(0);
                if (null != t) {
                    // The offset grows by the length of each dropped chunk, e.g. to 300 after the
                    // first advance.
                    mTtsIndexBase += t.length();
                }
                t = mTtsList.get(0);
            }
            return t;
        }
    }

    public VoiceCallback getVoiceCallback() {
        return mVoiceCallback;
    }

    public boolean isCancel() {
        synchronized (mLock) {
            return mIsCancel;
        }
    }

    public void setCancel(boolean cancel) {
        synchronized (mLock) {
            mIsCancel = cancel;
        }
    }

    public boolean hasVoice() {
        return mHasVoice;
    }

    public void setHasVoice(boolean hasVoice) {
        mHasVoice = hasVoice;
    }

    public String getContent() {
        return mTtsContent;
    }

    /**
     * Counts CJK ideographs (U+4E00 to U+9FA5), ASCII letters and digits in tts and returns the
     * position where that count reaches index. For "a, b" and index 2, 'a' counts at 0, the comma
     * and space are skipped, and 'b' at position 3 is returned.
     */
    private int matchTTSIndex(String tts, int index) {
        int count = 0;
        String patt = "[\u4e00-\u9fa5]";
        String temp;
        int i = 0;
        for (i = 0; i < tts.length(); i++) {   //遍历每一个字符
             temp = tts.substring(i, i + 1);    //取得字符
             if (temp.matches(patt) //中文
                  || (tts.charAt(i) >= 'A' && tts.charAt(i) <= 'Z')
                  || (tts.charAt(i) >= 'a' && tts.charAt(i) <= 'z')
                  || (tts.charAt(i) >= '0' && tts.charAt(i) <= '9') 
                  ) {
                 count++;  //统计字符出现的次数
            }
             if ( count == index) {
                 return i;
            }
        }
        // no match within this segment: fall back to the raw index
        return index;
    }

    /**
     * Maps a count of spoken characters in the head chunk to a position in the whole text by
     * adding the offset of dropped chunks; index 0 or no chunks give 0.
     */
    public int getMatchIndex(int index) {
        synchronized (mLock) {
            int ttsIndex = 0;
            if (mTtsList.size() > 0 && index > 0) {
                ttsIndex = matchTTSIndex(mTtsList.get(0), index);
                ttsIndex += mTtsIndexBase;
            }
            return ttsIndex;
        }
    }

    /**
     * True when nothing is left to hand out: no chunks, the last chunk already handed out, or an
     * empty head. With two chunks it is false after the first getNext and true after the second.
     */
    public boolean isEnd() {
        synchronized (mLock) {
            return mTtsList.isEmpty() || (1 == mTtsList.size() && !mIsStarted) || TextUtils.isEmpty(mTtsList.get(0));
        }
    }

}
