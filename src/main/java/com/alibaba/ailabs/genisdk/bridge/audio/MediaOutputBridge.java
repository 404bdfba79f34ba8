/*
 * Routes the device's sound output through one singleton that owns five players: queued audio, TTS
 * and one-shot clips on GeniMediaPlayer instances tagged with a type id, plus a resource prompt
 * and an alarm on plain MediaPlayer. Start requests that arrive while DeviceState is 4 or higher
 * go into a bounded queue. When a typed player completes, onCompletion finishes it and calls
 * playNext, which starts the next queued item, resumes suspended audio or abandons audio focus.
 * TTS and one-shot clips suspend long audio, and TTS mutes the alarm until it ends. Audio changes
 * are mirrored into the mediaInfo JSON and pushed to the gateway, and log uploads carry the shared
 * logInfo.
 */
package com.alibaba.ailabs.genisdk.bridge.audio;

import android.media.MediaPlayer;

import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.bridge.ServiceBridge;
import com.alibaba.ailabs.genisdk.core.controll.DeviceController;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.data.STSLogger;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.alibaba.ailabs.genisdk.data.event.PlayerChangeEventParams;
import com.alibaba.ailabs.genisdk.utils.FileUtil;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.StringUtil;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Most public methods synchronize on the singleton, so nested calls such as startTTSPlaying
 * calling stopTTSPlaying re-enter the same lock; seekAudioPlaying, the media-info accessors, clean
 * and onCompletion do not take the lock themselves.
 */
public class MediaOutputBridge extends ServiceBridge implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {
    private static MediaOutputBridge INSTANCE = null;
    /**
     * Holds pending requests, not live players: each entry is an unprepared GeniMediaPlayer that
     * only carries a type id and a path. It has capacity 10 and is created in initBridge, so start
     * methods need initBridge to have run first.
     */
    private ArrayBlockingQueue<GeniMediaPlayer> playList;
    /**
     * Type ids stored in each GeniMediaPlayer; onCompletion and playNext branch on them, and as
     * constant fields they can serve as switch case labels.
     */
    private final int typeAudio = 1;
    private final int typeTts = 2;
    private final int typeOneshot = 3;
    /**
     * Read by the start methods to decide what to stop or suspend. suspendAudioPlaying leaves
     * audioPlaying true, which lets playNext and recoveryAudioPlaying tell that suspended audio is
     * waiting; pauseAudioPlaying clears it.
     */
    boolean audioPlaying = false;
    boolean ttsPlaying = false;
    boolean oneshotPlaying = false;
    boolean promptPlaying = false;
    boolean alarmPlaying = false;
    /**
     * Reasons passed to doPlayerChangeSync, which maps them onto the mediaInfo status.
     */
    private final String PLAY = "play";
    private final String PAUSE = "pause";
    private final String STOP = "stop";
    private final String FINISH = "finish";
    private final String RESUME = "resume";
    private final String SUSPEND = "suspend";
    private final String SRESUME = "suspendToResume";
    private GeniMediaPlayer mOneshotPlayer;
    private GeniMediaPlayer mAudioPlayer;
    private GeniMediaPlayer mTTSPlayer;
    /**
     * Prompt and alarm use plain MediaPlayer, so onCompletion tells them apart by reference and
     * flag rather than by type id.
     */
    private MediaPlayer mPromptPlayer;
    private MediaPlayer mAlarmPlayer;
    private JSONObject logInfo;
    /**
     * Sent to DeviceController when whichever player completes next, then reset to MSG_AUDIO_STOP;
     * startPromptPlaying replaces it so its chosen message follows that completion.
     */
    private int mMsgOnTTSCompleted = DeviceController.MSG_AUDIO_STOP;

    /**
     * enable is set here so initBridge builds the queue unless enable is cleared later.
     */
    private MediaOutputBridge() {
        enable = true;
    }

    public static MediaOutputBridge getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MediaOutputBridge();
        }
        return INSTANCE;
    }

    @Override
    public void initBridge() {
        if (enable) {
            LogUtils.d("initBridge", MediaOutputBridge.class);
            super.initBridge();
            playList = new ArrayBlockingQueue<GeniMediaPlayer>(10);
        }
    }

    private synchronized void setOneshotPlaying(boolean oplaying) {
        LogUtils.d("####Change Oneshot play state:" + oplaying);
        oneshotPlaying = oplaying;
    }

    /**
     * Unless the request is queued, this suspends long audio (keeping audioPlaying true so it can
     * come back), stops TTS, sets state 4 and starts a fresh player. If setup fails, the player is
     * released, the state is set to 2 and the next queued item is tried.
     */
    public synchronized void startOneshotAudioPlaying(String path) {
        if (addToPlaylist(typeOneshot, path)) {
            LogUtils.i("Still in WORKING state, push Oneshot to play list!", MediaOutputBridge.class);
            return;
        } else {
            if (audioPlaying) {
                LogUtils.i("There is a Audio is playing, suspend it first", MediaOutputBridge.class);
                suspendAudioPlaying();
            }
            if (ttsPlaying) {
                LogUtils.i("There is a tts is playing, stop it first", MediaOutputBridge.class);
                stopTTSPlaying();
            }
            LogUtils.i("Start one time Audio playing:" + path, MediaOutputBridge.class);
            // State 4 passes the addToPlaylist threshold, so start requests made during the clip
            // are queued.
            DeviceState.getInstance().setState(4);

            try {
                mOneshotPlayer = new GeniMediaPlayer(typeOneshot);
                mOneshotPlayer.setDataSource(path);
                mOneshotPlayer.setOnCompletionListener(this);
                // prepare blocks until the file is ready; the completion listener is set before it
                // so the clip's end reaches onCompletion.
                mOneshotPlayer.prepare();
                mOneshotPlayer.start();
                setOneshotPlaying(true);
                STSLogger.getInstance().uploadLogAsync("player", "audio_playing", logInfo);
            } catch (Exception e) {
                LogUtils.e("prepare failed:" + e.getMessage());
                STSLogger.getInstance().uploadLogAsync("player", "fail", logInfo);
                if (mOneshotPlayer != null) {
                    mOneshotPlayer.release();
                    mOneshotPlayer = null;
                }
                DeviceState.getInstance().setState(2);
                playNext();
            }
        }
    }

    /**
     * Stops, resets and releases the one-shot player and clears its flag. The return value tells
     * whether a player existed, so callers upload their own log only when something was playing;
     * with no player this method uploads a fail log itself.
     */
    private boolean releaseOneshotAudioPlaying() {
        boolean playerReleased = false;
        if (mOneshotPlayer != null) {
            mOneshotPlayer.stop();
            mOneshotPlayer.reset();
            mOneshotPlayer.release();
            mOneshotPlayer = null;
            setOneshotPlaying(false);
            playerReleased = true;
        } else {
            LogUtils.w("## No need release Oneshot AudioPlayer ##", MediaOutputBridge.class);
            STSLogger.getInstance().uploadLogAsync("player", "fail", logInfo);
        }
        return playerReleased;
    }

    /**
     * Interrupt path: it removes state 4 instead of setting 2 and never calls playNext, so queued
     * items keep waiting.
     */
    public synchronized void stopOneshotAudioPlaying() {
        LogUtils.i("Stop Oneshot Audio playing", MediaOutputBridge.class);
        if (releaseOneshotAudioPlaying()) {
            STSLogger.getInstance().uploadLogAsync("player", "interupt", logInfo);
        }
        DeviceState.getInstance().removeState(4);
    }

    /**
     * Completion path reached from onCompletion, which calls playNext afterwards; setting state 2
     * lets that next start pass the queue check.
     */
    public synchronized void finishOneshotAudioPlaying() {
        LogUtils.i("Finish Oneshot Audio playing", MediaOutputBridge.class);
        if (releaseOneshotAudioPlaying()) {
            STSLogger.getInstance().uploadLogAsync("player", "finish", logInfo);
        }
        DeviceState.getInstance().setState(2);
    }

    private synchronized void setAudioPlaying(boolean aplaying) {
        LogUtils.d("####Change audio play state:" + aplaying, MediaOutputBridge.class);
        audioPlaying = aplaying;
    }

    /**
     * A new audio request stops the current track instead of suspending it, because there is a
     * single mAudioPlayer. On failure it reports STOP to the gateway and sets state 2, but unlike
     * the TTS and one-shot paths it does not call playNext.
     */
    public synchronized void startAudioPlaying(String path) {
        if (addToPlaylist(typeAudio, path)) {
            LogUtils.i("Still in WORKING state, push Audio to play list!", MediaOutputBridge.class);
            return;
        } else {
            if (audioPlaying) {
                LogUtils.i("There is a Audio is playing, stop it first", MediaOutputBridge.class);
                stopAudioPlaying();
            }
            if (ttsPlaying) {
                LogUtils.i("There is a tts is playing, stop it first", MediaOutputBridge.class);
                stopTTSPlaying();
            }
            LogUtils.i("Start Audio playing:" + path, MediaOutputBridge.class);
            DeviceState.getInstance().setState(8);
            try {

                mAudioPlayer = new GeniMediaPlayer(typeAudio);
                mAudioPlayer.setOnCompletionListener(this);
                mAudioPlayer.setOnSeekCompleteListener(this);
                mAudioPlayer.setDataSource(path);
                mAudioPlayer.prepare();
                mAudioPlayer.start();
                setAudioPlaying(true);
                // PLAY is reported only after start succeeds, so the gateway status matches the
                // player.
                doPlayerChangeSync(PLAY);
                STSLogger.getInstance().uploadLogAsync("player", "audio_playing", logInfo);

            } catch (Exception e) {
                LogUtils.e("Prepare failed:" + e.getMessage(), MediaOutputBridge.class);
                if (mAudioPlayer != null) {
                    mAudioPlayer.release();
                    mAudioPlayer = null;
                }
                setAudioPlaying(false);
                DeviceState.getInstance().setState(2);
                doPlayerChangeSync(STOP);
                STSLogger.getInstance().uploadLogAsync("player", "fail", logInfo);
            }
        }
    }

    /**
     * position is in seconds and is multiplied to the milliseconds that MediaPlayer.seekTo takes.
     * For example, at 30000 ms a relative seek of -10 targets 20000 ms, and an absolute seek of 10
     * targets 10000 ms. Paused or stopped audio fails the audioPlaying check and is ignored, but
     * suspended audio passes it.
     */
    public void seekAudioPlaying(int position, boolean relative) {
        if (mAudioPlayer != null && audioPlaying) {
            if (relative) {
                LogUtils.i("It is relative seek from:" + mAudioPlayer.getCurrentPosition(), MediaOutputBridge.class);
                mAudioPlayer.seekTo(mAudioPlayer.getCurrentPosition()
                        + position * 1000);
            } else {
                LogUtils.i("It is absolute seek");
                mAudioPlayer.seekTo(position * 1000);
            }
        }
    }

    /**
     * User pause: it clears audioPlaying so playNext will not auto-resume the track, and it sets
     * state 2, unlike suspendAudioPlaying.
     */
    public synchronized void pauseAudioPlaying() {
        if (mAudioPlayer != null) {
            LogUtils.i("Pause playing", MediaOutputBridge.class);
            mAudioPlayer.pause();
            setAudioPlaying(false);
            DeviceState.getInstance().setState(2);
            doPlayerChangeSync(PAUSE);
            STSLogger.getInstance().uploadLogAsync("player", "pause", logInfo);
        } else {
            LogUtils.e("## Can not pause AudioPlaying##", MediaOutputBridge.class);
        }
    }

    /**
     * Restarts the player whatever audioPlaying says, so it works after a user pause; it sets
     * state 8 and reports RESUME.
     */
    public synchronized void resumeAudioPlaying() {
        if (mAudioPlayer != null) {
            LogUtils.i("Resume playing", MediaOutputBridge.class);
            mAudioPlayer.start();
            setAudioPlaying(true);
            DeviceState.getInstance().setState(8);
            doPlayerChangeSync(RESUME);
            STSLogger.getInstance().uploadLogAsync("player", "resume", logInfo);
        } else {
            LogUtils.e("## Can not resume AudioPlaying##", MediaOutputBridge.class);
        }
    }

    /**
     * Only audio that still has audioPlaying set, which includes suspended audio, is restarted;
     * paused audio is left alone. It reports PLAY but logs suspendToResume.
     */
    public synchronized void recoveryAudioPlaying() {
        if (mAudioPlayer != null && audioPlaying) {
            LogUtils.i("Recovery playing", MediaOutputBridge.class);
            mAudioPlayer.start();
            setAudioPlaying(true);
            DeviceState.getInstance().setState(8);
            doPlayerChangeSync(PLAY);
            STSLogger.getInstance().uploadLogAsync("player", "suspendToResume", logInfo);

        } else {
            LogUtils.e("## Can not recovery AudioPlaying##", MediaOutputBridge.class);
        }
    }

    /**
     * Pause used when TTS or a one-shot clip takes over: audioPlaying stays true and the state
     * becomes 4, so requests arriving now are queued and playNext can later ask for the track to
     * resume. A player that is not actually playing is left as is.
     */
    public synchronized void suspendAudioPlaying() {
        if (mAudioPlayer == null) {
            LogUtils.w("## No need suspend AudioPlaying##", MediaOutputBridge.class);
        } else if (mAudioPlayer.isPlaying()) {
            LogUtils.i("Suspend playing", MediaOutputBridge.class);
            mAudioPlayer.pause();

            DeviceState.getInstance().setState(4);
            doPlayerChangeSync(SUSPEND);
            STSLogger.getInstance().uploadLogAsync("player", "suspend", logInfo);
        } else {
            LogUtils.i("Already in Suspend state", MediaOutputBridge.class);
        }
    }

    /**
     * Returns whether a player existed, so stop and finish send their gateway event and log only
     * for real playback.
     */
    private boolean releaseAudioPlaying() {
        boolean playerReleased = false;
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.reset();
            mAudioPlayer.release();
            mAudioPlayer = null;
            setAudioPlaying(false);
            playerReleased = true;
        } else {
            LogUtils.e("## No need stop AudioPlaying ##", MediaOutputBridge.class);
        }
        return playerReleased;
    }

    /**
     * STOP is sent with the last mediaInfo before it is cleared, so the gateway sees the final
     * track marked stop. It removes state 8 rather than setting 2.
     */
    public synchronized void stopAudioPlaying() {
        LogUtils.i("Stop Audio playing", MediaOutputBridge.class);
        if (releaseAudioPlaying()) {
            doPlayerChangeSync(STOP);
            setMediaInfo(null);
            STSLogger.getInstance().uploadLogAsync("player", "interupt", logInfo);
        }
        DeviceState.getInstance().removeState(8);
    }

    /**
     * Reached through onCompletion; FINISH is routed as a user frame by doPlayerChangeSync.
     */
    public synchronized void finishAudioPlaying() {
        LogUtils.i("Finish Audio playing", MediaOutputBridge.class);
        if (releaseAudioPlaying()) {
            doPlayerChangeSync(FINISH);
            setMediaInfo(null);
            STSLogger.getInstance().uploadLogAsync("player", "finish", logInfo);
            LogUtils.i("Maybe play next ...", MediaOutputBridge.class);
        }
        DeviceState.getInstance().setState(2);
    }

    private synchronized void setTtsPlaying(boolean tplaying) {
        LogUtils.d("#### Change tts play state:" + tplaying, MediaOutputBridge.class);
        ttsPlaying = tplaying;
    }

    /**
     * Besides suspending audio and stopping earlier TTS, this also stops a one-shot clip and mutes
     * any alarm. The alarm is unmuted again on stop, finish or setup failure, and state 16 is set
     * while speaking.
     */
    public synchronized void startTTSPlaying(String path) {
        if (addToPlaylist(typeTts, path)) {
            LogUtils.i("Still in WORKING state, push TTS to play list：" + path, MediaOutputBridge.class);
            return;
        } else {
            if (audioPlaying) {
                LogUtils.d("There is a Audio is playing, suspend it first", MediaOutputBridge.class);
                suspendAudioPlaying();
            }
            if (ttsPlaying) {
                LogUtils.d("There is a tts is playing, stop it first", MediaOutputBridge.class);
                stopTTSPlaying();
            }
            if (oneshotPlaying) {
                LogUtils.d("There is a oneshot audio playing, stop it first", MediaOutputBridge.class);
                stopOneshotAudioPlaying();
            }
            if (alarmPlaying) {
                muteAlarm();
            }
            LogUtils.i("Start TTS playing:" + path, MediaOutputBridge.class);
            DeviceState.getInstance().setState(16);
            try {
                mTTSPlayer = new GeniMediaPlayer(typeTts);
                mTTSPlayer.setOnCompletionListener(this);
                mTTSPlayer.setDataSource(path);
                // The path is stored separately because releaseTtsPlaying deletes that file when
                // the speech is stopped or finished.
                mTTSPlayer.setDataPath(path);
                mTTSPlayer.prepare();
                mTTSPlayer.start();
                setTtsPlaying(true);
                STSLogger.getInstance().uploadLogAsync("player", "audio_playing", logInfo);
            } catch (Exception e) {
                LogUtils.e("prepare failed:" + e.getMessage());
                setTtsPlaying(false);
                STSLogger.getInstance().uploadLogAsync("player", "fail", logInfo);
                if (mTTSPlayer != null) {
                    mTTSPlayer.release();
                    mTTSPlayer = null;
                }
                // The alarm was muted before setup, so a failed TTS start unmutes it before moving
                // to the next queued item.
                if (alarmPlaying) {
                    unmuteAlarm();
                }
                DeviceState.getInstance().setState(2);
                playNext();
            }
        }

    }

    /**
     * The speech file is deleted before the player is released, so a TTS file is not reused after
     * it is stopped or finished.
     */
    private boolean releaseTtsPlaying() {
        boolean playerReleased = false;
        if (mTTSPlayer != null) {
            FileUtil.deleteFile(mTTSPlayer.getDataPath());
            mTTSPlayer.stop();
            mTTSPlayer.reset();
            mTTSPlayer.release();
            mTTSPlayer = null;
            setTtsPlaying(false);
            playerReleased = true;
        } else {
            LogUtils.e("##No need release TTS tts Playing##", MediaOutputBridge.class);
        }
        return playerReleased;
    }

    public synchronized void stopTTSPlaying() {
        LogUtils.i("Stop TTS playing", MediaOutputBridge.class);
        if (releaseTtsPlaying()) {
            STSLogger.getInstance().uploadLogAsync("player", "interupt", logInfo);
        }
        // Undoes the mute applied when this speech started, whether or not a TTS player existed.
        if (alarmPlaying) {
            unmuteAlarm();
        }
        DeviceState.getInstance().removeState(16);
    }

    public synchronized void finishTTSPlaying() {
        LogUtils.i("Finish TTS playing", MediaOutputBridge.class);
        if (releaseTtsPlaying()) {
            STSLogger.getInstance().uploadLogAsync("player", "finish", logInfo);
        }
        if (alarmPlaying) {
            unmuteAlarm();
        }
        DeviceState.getInstance().setState(2);
    }

    /**
     * Calls start after each seek, so a seek issued while audio is suspended also resumes it.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtils.i("On seek complete!", MediaOutputBridge.class);
        mp.start();
    }

    /**
     * The pending completion message is sent and reset first, whichever player ended. Typed
     * players are finished and followed by playNext; prompt and alarm are released here without
     * consulting the queue.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.i("On play complete!", MediaOutputBridge.class);
        DeviceController.getInstance().sendEmptyMessage(mMsgOnTTSCompleted);
        mMsgOnTTSCompleted = DeviceController.MSG_AUDIO_STOP;
        // Only GeniMediaPlayer instances carry a type id. Prompt and alarm use plain MediaPlayer
        // and are told apart by their flags and player references.
        if (mp instanceof GeniMediaPlayer) {
            if (typeTts == ((GeniMediaPlayer) mp).getPlayerId()) {
                finishTTSPlaying();
            } else if (typeAudio == ((GeniMediaPlayer) mp).getPlayerId()) {
                finishAudioPlaying();
            } else if (typeOneshot == ((GeniMediaPlayer) mp).getPlayerId()) {
                finishOneshotAudioPlaying();
            }
            playNext();
        } else if (promptPlaying && mp == mPromptPlayer) {
            // Prompt start leaves DeviceState alone, but its end resets it to 2.
            DeviceState.getInstance().setState(2);
            LogUtils.i("Prompt playing finished", MediaOutputBridge.class);
            JSONObject info = new JSONObject();
            info.put("audioType", "prompt");
            info.put("commandId", "");
            STSLogger.getInstance().uploadLogAsync("player", "finish", info);
            // The finally block clears the reference and flag even if stop or release throws, so a
            // later prompt is not skipped.
            try {
                mPromptPlayer.stop();
                mPromptPlayer.reset();
                mPromptPlayer.release();
            } catch (Exception e) {
                return;
            } finally {
                mPromptPlayer = null;
                promptPlaying = false;
            }
        } else if (alarmPlaying && mp == mAlarmPlayer) {
            releaseAlarmPlaying();
        }
    }

    /**
     * Returns true even when the item is dropped, so the caller still skips playing it. Example:
     * running TTS sets state 16, so a startAudioPlaying call is queued here; when TTS completes,
     * finishTTSPlaying sets 2, and playNext dequeues the item and calls startAudioPlaying again,
     * which now passes this check.
     */
    private boolean addToPlaylist(int type, String path) {
        boolean add2List = false;
        // Any state of 4 or more defers playback, including the 4, 8 and 16 this class sets while
        // playing. A request that arrives when 10 items are already waiting is dropped.
        if (DeviceState.getInstance().getState() >= 4) {
            // Only the data path is set; this player is never prepared and serves only as a holder
            // of type and path.
            GeniMediaPlayer mp = new GeniMediaPlayer(type);
            mp.setDataPath(path);
            if (!playList.offer(mp)) {
                LogUtils.w("Play list is full, drop:" + path, MediaOutputBridge.class);
            }
            add2List = true;
        }
        return add2List;
    }

    /**
     * Takes one item; remove throws on an empty queue, and the catch leaves url null. With a url
     * it dispatches by type id, and unknown ids take the one-shot path. Otherwise, suspended audio
     * triggers a delayed MSG_AUDIO_RESUME to DeviceController; with nothing left, audio focus is
     * abandoned.
     */
    private void playNext() {
        LogUtils.i("<---check play next...  audioPlaying=" + audioPlaying, MediaOutputBridge.class);
        LogUtils.d("current state=" + Integer.toBinaryString(DeviceState.getInstance().getState()), MediaOutputBridge.class);
        String url = null;
        GeniMediaPlayer player = null;
        try {
            player = playList.remove();
            url = player.getDataPath();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Exception in get playlist:" + e.getMessage());
        }
        if (StringUtil.isNotEmpty(url)) {
            LogUtils.i("<---playing next:" + url, MediaOutputBridge.class);
            switch (player.getPlayerId()) {
                case typeAudio:
                    startAudioPlaying(url);
                    break;
                case typeTts:
                    startTTSPlaying(url);
                    break;
                case typeOneshot:
                    startOneshotAudioPlaying(url);
                    break;

                default:
                    startOneshotAudioPlaying(url);
                    break;
            }
        } else if (audioPlaying) {
            LogUtils.i("<---recover audio playing", MediaOutputBridge.class);

            DeviceController.getInstance().sendEmptyMessageDelayed(DeviceController.MSG_AUDIO_RESUME, 500L);
        } else {
            LogUtils.i("<---nothing need play next!", MediaOutputBridge.class);
            AudioController.getInstance().abandonAudioFocus();
        }
    }

    /**
     * Status JSON for the current audio track. Callers set it through setMediaInfo, it is cleared
     * when audio stops or finishes, and doPlayerChangeSync writes its status and sends it with
     * each event.
     */
    private JSONObject mediaInfo = null;

    /**
     * The stored object is updated in place with progress in milliseconds and play or pause from
     * the live player, and that same object is returned. With no player or no info, the stored
     * value is returned unchanged, possibly null.
     */
    public JSONObject getMediaInfo() {
        if (mediaInfo != null && mAudioPlayer != null) {
            mediaInfo.put("progress", mAudioPlayer.getCurrentPosition());
            if (mAudioPlayer.isPlaying()) {
                mediaInfo.put("status", "play");
            } else {
                mediaInfo.put("status", "pause");
            }
            LogUtils.d("<---current audio playing progress:" + mAudioPlayer.getCurrentPosition(), MediaOutputBridge.class);
        }
        return mediaInfo;
    }

    public void setMediaInfo(JSONObject mi) {
        LogUtils.d("setMediaInfo:" + JSONObject.toJSONString(mi), MediaOutputBridge.class);
        mediaInfo = mi;
    }

    /**
     * Shared by every upload that passes logInfo; prompt and alarm starts replace it with their
     * own info, so later audio, TTS and one-shot logs carry that until it is set again.
     */
    public void setLoggerInfo(JSONObject info) {
        logInfo = info;
    }

    /**
     * Maps the reason to a status: PLAY, RESUME and SRESUME become play, STOP and FINISH become
     * stop, SUSPEND becomes pause, and any other reason, such as PAUSE, is written unchanged. With
     * no mediaInfo the event carries a null status. Only FINISH is sent with sendUserTextFrame;
     * the rest go through sendSysTextFrame.
     */
    private void doPlayerChangeSync(String state) {
        PlayerChangeEventParams playerChangeEventParams = new PlayerChangeEventParams();
        playerChangeEventParams.setReason(state);
        if (mediaInfo != null) {
            if (state.equals(PLAY) || state.equals(RESUME) || state.equals(SRESUME)) {
                mediaInfo.put("status", "play");
            } else if (state.equals(STOP) || state.equals(FINISH)) {
                mediaInfo.put("status", "stop");
            } else if (state.equals(SUSPEND)) {
                mediaInfo.put("status", "pause");
            } else {
                mediaInfo.put("status", state);
            }
        }
        playerChangeEventParams.setStatusJson(mediaInfo);
        GatewayEvent event = new GatewayEvent(playerChangeEventParams);
        if (state.equals(FINISH)) {
            GatewayBridge.getInstance().sendUserTextFrame(event);
        } else {
            GatewayBridge.getInstance().sendSysTextFrame(event);
        }

    }

    /**
     * Stops the three typed players, empties the queue and the gateway attachment list and resets
     * the state to 2; prompt and alarm keep playing. The stop methods never call playNext, so
     * nothing queued restarts.
     */
    public void clean() {
        stopAudioPlaying();
        stopOneshotAudioPlaying();
        stopTTSPlaying();
        cleanList();
        GatewayBridge.getInstance().getAttachmentList().clear();
        DeviceState.getInstance().setState(2);
    }

    // Like clean(), but leaves audio playing
    public void cleanTP() {
        stopOneshotAudioPlaying();
        stopTTSPlaying();
        cleanList();
        GatewayBridge.getInstance().getAttachmentList().clear();
        DeviceState.getInstance().setState(2);
    }

    /**
     * The null check covers calls made before initBridge has built the queue.
     */
    public void cleanList() {
        if (playList != null) {
            playList.clear();
        }
    }

    /**
     * Plays a raw resource once. While a prompt is still playing, the new one is skipped together
     * with its nextMsd. MediaPlayer.create returns a player that is already prepared, so start
     * follows directly, and a failed create ends in the catch. nextMsd becomes the message sent on
     * the next completion.
     */
    public synchronized void startPromptPlaying(int resid, int nextMsd) {
        try {
            if (promptPlaying) {
                LogUtils.i("Still  Prompt Playing, skip this one!", MediaOutputBridge.class);
            } else {
                LogUtils.i("Start Prompt Playing:" + nextMsd, MediaOutputBridge.class);
                mMsgOnTTSCompleted = nextMsd;
                mPromptPlayer = MediaPlayer.create(SystemInfo.getContext(), resid);
                mPromptPlayer.setOnCompletionListener(this);
                mPromptPlayer.start();
                JSONObject info = new JSONObject();
                info.put("audioType", "prompt");
                info.put("commandId", "");
                // Replaces the shared logInfo that later audio, TTS and one-shot uploads use.
                getInstance().setLoggerInfo(info);
                STSLogger.getInstance().uploadLogAsync("player", "audio_playing", info);
                // The flag is set last, so a failure above leaves promptPlaying false and the next
                // prompt is not skipped.
                promptPlaying = true;
            }
        } catch (Exception e) {
            LogUtils.e("##someting error at startPromptPlaying##", MediaOutputBridge.class);
        }
    }

    /**
     * Uses 40 as the message sent on completion.
     */
    public synchronized void startPromptPlaying(int resid) {
        LogUtils.i("Start common Prompt Playing:" + resid, MediaOutputBridge.class);
        startPromptPlaying(resid, 40);
    }

    /**
     * Any previous alarm is released first, which also uploads its finish log and sets state 2. If
     * TTS is speaking, the new alarm starts muted and is unmuted when TTS stops or finishes. On
     * failure the half-built player is released, and alarmPlaying stays false because it is set
     * last.
     */
    public synchronized void startAlarmPlaying(String url) {
        try {
            releaseAlarmPlaying();
            mAlarmPlayer = new MediaPlayer();
            mAlarmPlayer.setOnCompletionListener(this);
            mAlarmPlayer.setDataSource(url);
            mAlarmPlayer.prepare();
            if (ttsPlaying) {
                muteAlarm();
            }
            mAlarmPlayer.start();
            JSONObject info = new JSONObject();
            info.put("audioType", "alarm");
            info.put("commandId", "");
            getInstance().setLoggerInfo(info);
            STSLogger.getInstance().uploadLogAsync("player", "audio_playing", info);
            alarmPlaying = true;
        } catch (Exception e) {
            LogUtils.e("##someting error at startPromptPlaying##", MediaOutputBridge.class);
            if (mAlarmPlayer != null) {
                mAlarmPlayer.release();
                mAlarmPlayer = null;
            }
        }
    }

    /**
     * Volume drops to zero while the player keeps running, so unmuteAlarm can restore it in place.
     */
    public synchronized void muteAlarm() {
        if (mAlarmPlayer != null) {
            mAlarmPlayer.setVolume(0f, 0f);
        }
    }

    public synchronized void unmuteAlarm() {
        if (mAlarmPlayer != null) {
            mAlarmPlayer.setVolume(1f, 1f);
        }
    }

    /**
     * Acts only while alarmPlaying is set: it sets state 2, uploads a finish log and releases the
     * player. The finally block clears the reference and flag even if stop or release throws.
     */
    public synchronized void releaseAlarmPlaying() {
        if (alarmPlaying) {
            DeviceState.getInstance().setState(2);
            LogUtils.i("Alarm playing finished", MediaOutputBridge.class);
            JSONObject info = new JSONObject();
            info.put("audioType", "alarm");
            info.put("commandId", "");
            STSLogger.getInstance().uploadLogAsync("player", "finish", info);
            try {
                mAlarmPlayer.stop();
                mAlarmPlayer.reset();
                mAlarmPlayer.release();
            } catch (Exception e) {
                return;
            } finally {
                mAlarmPlayer = null;
                alarmPlaying = false;
            }
        }
    }
}
