/*
 * Keeps the media stream volume as a 0–100 percentage and converts it to and from the device's
 * volume steps. After each volume change it sends a "change" status sync event through
 * GatewayBridge. It also requests audio focus for the music stream and reacts to focus changes by
 * cleaning or pausing MediaOutputBridge playback. One shared instance is built lazily by
 * getInstance, and its fields are filled at construction time.
 */
package com.alibaba.ailabs.genisdk.bridge.audio;

import android.content.Context;
import android.media.AudioManager;

import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.alibaba.ailabs.genisdk.data.event.StatusSyncEventParams;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AudioController implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
	 */
	private static volatile AudioController sInstance;

	/**
	 * The field initializers run in the private constructor, so the first getInstance call needs
	 * SystemInfo.getContext() to already return a usable Context.
	 */
	private AudioManager mAudioManger = (AudioManager)SystemInfo.getContext().getSystemService(Context.AUDIO_SERVICE);
	private int maxMusicVolume = mAudioManger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	/**
	 * The percentage is rounded down by integer division: with a maximum of 15 and a device level
	 * of 7, this gives 7*100/15 = 46.
	 */
	private int mCurrentVolume = mAudioManger.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxMusicVolume;

	public static AudioController getInstance() {		
		if(sInstance == null) {
			synchronized (AudioController.class) {
				if(sInstance == null) {
					sInstance = new AudioController();
				}
			}
		}
		
		return sInstance;
	}
	
	private AudioController() {
		
	}

	/**
	 * Builds a status sync event with reason "change" and pushes it to the gateway, so the other
	 * side can re-read the volume state.
	 */
	private void syncStatus(){
		StatusSyncEventParams params = new StatusSyncEventParams();
		params.setReason("change");
		GatewayEvent event = new GatewayEvent(params);
		GatewayBridge.getInstance().sendSysTextFrame(event);
	}

	/**
	 * Sleeps two seconds before reading the device level, so a change the system is still applying
	 * is seen. It is synchronized, so overlapping calls run one after another.
	 */
	public synchronized void volumeChange(){
		try{
			Thread.sleep(2000);
		}catch (Exception e){
			LogUtils.d("volume change wait system exe");
		}

		mCurrentVolume = getDeviceVolume() * 100 / maxMusicVolume;
		LogUtils.d("volume change to:"+mCurrentVolume);
		syncStatus();
	}

	/**
	 * Clamps the input to 0..100 and caches it as the percentage before scaling it down to device
	 * steps. With a maximum of 15, a request of 50 sets 15*50/100 = 7, and a later volumeChange
	 * would read that back as 46.
	 */
	public void setVolume(int volume){
		if(volume <=0 ) volume = 0;
		else if(volume >=100) volume = 100;
		LogUtils.d("Will set volume to:" + volume,AudioController.class);

		mCurrentVolume = volume;

		int realVolume = maxMusicVolume * volume / 100;
		mAudioManger.setStreamVolume(AudioManager.STREAM_MUSIC,realVolume, AudioManager.FLAG_PLAY_SOUND);

		syncStatus();
	}

	public int getVolume(){
		return mCurrentVolume;
	}

	public int getDeviceVolume(){
		return mAudioManger.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Calls isStreamMute by reflection and reports false if the method is missing or the call
	 * fails.
	 */
	public boolean isMute(){
		boolean isMuted = false;
		try{
			Method method = AudioManager.class.getMethod("isStreamMute",int.class);
			isMuted = (boolean)method.invoke(mAudioManger,AudioManager.STREAM_MUSIC);
		}catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e){
			LogUtils.e("Error occured in isMute, e=" + e);
		}

		return isMuted;
	}

	/**
	 * Mutes or unmutes the stream and shows the system volume UI; the cached percentage is not
	 * changed and no status sync is sent.
	 */
	public void setMute(boolean isMute){
		mAudioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC, isMute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
	}
	
	
	public void requestAudioFocus() {
		// Registers this object as the focus listener, so later focus changes arrive in
		// onAudioFocusChange; the result is only logged.
		int result = mAudioManger.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		LogUtils.d("requestAudioFocus:" + result,AudioController.class);
	}
	
	public void abandonAudioFocus() {
	}
	
	/**
	 * Pauses regular playback and stops one-shot and TTS audio, so a short focus loss leaves the
	 * main audio suspended rather than cleaned.
	 */
	public void dealLostFocus() {
		//pause player
		MediaOutputBridge.getInstance().suspendAudioPlaying();
        MediaOutputBridge.getInstance().stopOneshotAudioPlaying();

		MediaOutputBridge.getInstance().stopTTSPlaying();
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch(focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN :
			LogUtils.w("AUDIOFOCUS_GAIN", AudioController.class);
			break;
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT :
			LogUtils.w("AUDIOFOCUS_GAIN_TRANSIENT", AudioController.class);
			break;
		// A permanent loss clears all playback, while a transient loss only suspends it; gain and
		// ducking are only logged.
		case AudioManager.AUDIOFOCUS_LOSS :
			LogUtils.w("AUDIOFOCUS_LOSS, clean all audio playing!", AudioController.class);
			MediaOutputBridge.getInstance().clean();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT :
			LogUtils.w("AUDIOFOCUS_LOSS_TRANSIENT, suspend audio playing", AudioController.class);
			dealLostFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK :
			LogUtils.w("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK", AudioController.class);
			break;
		}
	}
}
