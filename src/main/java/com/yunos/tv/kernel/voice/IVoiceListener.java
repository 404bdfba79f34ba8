/*
 * Callbacks for the progress of speech output: start with its text, stop, stream events and errors
 * given as a message.
 */
package com.yunos.tv.kernel.voice;

public interface IVoiceListener {

    public abstract void onTTSStream(int sessionId);

    public abstract void onTtsStart(String tts);

    public abstract void onTtsStop();

    public abstract void onException(String message);

}
