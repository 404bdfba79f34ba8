/*
 * Declares what a controller exposes: starting and stopping a talk session by id, playing and
 * stopping voice, and taking NLP results, volume and stream events. It also gives access to the
 * session manager, parser, UI manager and context. Extending IVDeviceStatusListener means device
 * status events arrive through the same object; Controller implements it.
 */
package com.yunos.tv.kernel.ctrl;

import android.content.Context;

import com.yunos.tv.kernel.input.IVDeviceStatusListener;
import com.yunos.tv.kernel.protocol.IParser;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.session.SessionManager;
import com.yunos.tv.kernel.ui.IUIManager;
import com.yunos.tv.kernel.voice.VoiceCallback;

public interface IController extends IVDeviceStatusListener {
    String getSpeechClassName(String className);
    boolean startTalk(int sessionId);
    void stopTalk(int sessionId);
    boolean isSessionValid();
    Context getContext();
    int playVoice(String text, VoiceCallback callback);
    void stopVoice(int id);
    SessionManager getSessionManager();
    IParser getIParser();
    void onNLPResult(int sessionId,ProtocolData pd);
    void onVolume(int id, int volume);
    void onStream(int value, String question, boolean isEnd, boolean isRequest);
    boolean isAsrEnable(int asr);
    IUIManager getUiManager();
}
