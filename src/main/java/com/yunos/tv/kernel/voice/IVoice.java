/*
 * Declares speech output: playVoice speaks text with per-request callbacks and returns an id that
 * stopVoice takes.
 */
package com.yunos.tv.kernel.voice;

public interface IVoice {

    public abstract int playVoice(String text, VoiceCallback callback);

    public abstract void stopVoice(int sessionId);

}
