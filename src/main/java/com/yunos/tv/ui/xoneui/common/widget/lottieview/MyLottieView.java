/*
 * Drives a Lottie view through a small state machine of animation segments. Callers post state
 * codes with setState, which queues them and posts a main-thread message; handleOneState then
 * drops all but the newest queued state and maps it to a first segment, started at once through
 * playByFileName, plus optional follow-up segments kept in mAnimQueue. An update listener keeps
 * progress inside the current range and loops it there. When progress nears the head segment's
 * switchProgress, the listener plays that segment, either by changing the range on the loaded
 * composition or by loading a new file. finishNextAnim clears the busy flag only when mAnimQueue
 * is empty, which lets the next queued state run; detaching pauses playback and clears all queues
 * and flags.
 */
package com.yunos.tv.ui.xoneui.common.widget.lottieview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.yunos.tv.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class MyLottieView extends LottieAnimationView {

    private static final String TAG = "MyLottieView";

    /**
     * When true, turns on debug logging and makes init set the image assets folder.
     */
    private static final boolean TEST = true;

    //////////// 动画列表
    public static final String AssetName_Default = "default.json";

    public static final String AssetName_Listen = "listen.json";

    public static final String AssetName_Analyze = "analyze.json";

    public static final String AssetName_User_Speak = "user_speak.json";

    public static final String AssetName_X1_Speak = "x1_speak.json";

    public static final int State_Hide = -1;

    public static final int State_Default = 0;

    public static final int State_Listen = 1;

    public static final int State_Analyze = 2;

    public static final int State_User_Speak = 3;

    public static final int State_Sound_Low = 4;

    public static final int State_Sound_High = 5;

    public static final int State_X1_Speak = 6;


    private static final float Default_Speed = 1.0f;

    private static final int MSG_CONTINUE = 0;

    private static final float Progress_Init = 0f;

    private static final float Progress_Over = 1f;

    /**
     * Tolerance for starting the next segment: it starts once the absolute distance between the
     * current progress and its switchProgress is below 0.02.
     */
    private static final float Switch_Progress_Offset = 0.02f;

    private String mCurAssetName;

    /**
     * Segments waiting to follow the running one; only the head is examined, by the update
     * listener, and it is removed when played.
     */
    public List<AnimationParam> mAnimQueue = new ArrayList<AnimationParam>();

    // 等待状态的消息队列，循环处理
    public List<Integer> mStateQueue = new ArrayList<Integer>();

    /**
     * Set when a state starts being handled and cleared by finishNextAnim once mAnimQueue is
     * empty; while it is set, new states stay queued.
     */
    private boolean mIsHandingOneState = false;

    /**
     * Last state handled, not last requested; setState compares against it to skip repeats, and it
     * is State_Hide again after a reset.
     */
    private int mCruState = State_Hide;

    /**
     * Set when the listener starts the next segment and cleared in finishNextAnim, so later frames
     * during an asynchronous load do not start the segment again.
     */
    private boolean mIsLoadingAnim;

    /**
     * Range the update listener clamps progress into and loops within; set by playByFileName's
     * load callback and by changeProgress.
     */
    private float mCruStartProgress;

    private float mCruEndProgress;



    public MyLottieView(Context context) {
        super(context);
        init();
    }

    public MyLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (TEST) {
            setImageAssetsFolder("images/");
        }
        addListener();
    }

    /**
     * Bound to the main looper so handleOneState runs on the UI thread; the handler object also
     * serves as the lock for mStateQueue.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONTINUE:
                    handleOneState();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Enabling posts at most one pending MSG_CONTINUE, and only when states are waiting; disabling
     * removes a pending one. The nested lock taken when called from setState is reentrant.
     */
    public void schduleEnable(boolean enable) {
        synchronized (mMainHandler) {
            if (enable) {
                if (!mMainHandler.hasMessages(MSG_CONTINUE)) {
                    if (mStateQueue.size() > 0) {
                        mMainHandler.sendEmptyMessage(MSG_CONTINUE);
                    }
                }
            } else {
                mMainHandler.removeMessages(MSG_CONTINUE);
            }
        }
    }

    public void setState(int state) {
        if (TEST)
            AppLog.d(TAG, "setState ,state = " + state + ";mCruState = " + mCruState);

        // A state already waiting in the queue can still be added again, because the check looks
        // only at the last handled state.
        if (mCruState != state) {
            synchronized (mMainHandler) {
                mStateQueue.add(state);

                schduleEnable(true);

            }
        }
    }

    private void handleOneState() {
        if (TEST)
            AppLog.d(TAG, "handleOneState");
        // Unschedules instead of retrying; the queued states are picked up later when
        // finishNextAnim calls schduleEnable(true).
        if (mIsHandingOneState) {
            if (TEST)
                AppLog.d(TAG, "mIsHandingOneState state , return, cruState = " + mCruState);
            schduleEnable(false);
            return;
        }

        int state;
        synchronized (mMainHandler) {
            // Keeps only the newest request: a queue of [1, 2, 3] drops 1 and 2 and handles 3.
            while (mStateQueue.size() > 1) {
                mStateQueue.remove(0);
            }
            if (mStateQueue.size() > 0) {
                state = mStateQueue.remove(0);
            } else {
                schduleEnable(false);
                if (TEST)
                    AppLog.d(TAG, "no state handing,return");
                return;
            }
        }

        if (TEST)
            AppLog.d(TAG, "handleOneState ,state = " + state);


        // Stays set until finishNextAnim runs with no queued segments left.
        mIsHandingOneState = true;


        switch (state) {

            case State_Default:

                // 静默状态，直接播放
                playByFileName(AssetName_Default, 0, 1f, Default_Speed);

                if (TEST)
                    AppLog.d(TAG, "handleOneState ,State_Default mAnimQueue.size =  " + mAnimQueue.size());

                break;

            // Plays the intro 0 to 0.367, then queues a loop segment 0.367 to 1 that switches at
            // 0.367. With progress at 0.35 the distance is 0.017, so the same asset is re-ranged
            // and then loops until another state arrives.
            case State_Listen:
                // 前半部分：监听动画，挂起直到收到数据
                float listenProgressOne = 0.367f;
                playByFileName(AssetName_Listen, 0, listenProgressOne, Default_Speed);

                AnimationParam paramListenLoop = new AnimationParam(AssetName_Listen, listenProgressOne, 1, listenProgressOne, Default_Speed);
                mAnimQueue.add(paramListenLoop);

                break;

            // Intro 0 to 0.159, then a loop over 0.159 to 0.4048 that begins when the intro
            // reaches its end.
            case State_Analyze:

                // 从监听到思考的过渡，挂起直到收到结果
                float analyzeProgressOne = 0.159f;

                playByFileName(AssetName_Analyze, 0, analyzeProgressOne, Default_Speed);

                float analyzeProgressTwo = 0.4048f;
                AnimationParam paramAnalyzeLoop = new AnimationParam(AssetName_Analyze, analyzeProgressOne, analyzeProgressTwo, analyzeProgressOne, Default_Speed);

                mAnimQueue.add(paramAnalyzeLoop);

                break;

            // Plays nothing; finishNextAnim clears the busy flag when nothing is queued, and
            // mCruState still becomes this code.
            case State_User_Speak:
            default:
                finishNextAnim();
                break;

            // If user_speak is already running, the segment 0 to 0.61068 is queued so the current
            // pass finishes first. From a low segment, switch 0.61069 lies past its end and falls
            // back to 0.61068; from a high segment it triggers near that segment's start.
            // Otherwise it plays from 0 at once.
            case State_Sound_Low:
                float soundLowSwtichProgress = 0.61069f;
                float soundLowEndProgress = 0.61068f;
                if (isAnimating() && TextUtils.equals(mCurAssetName, AssetName_User_Speak)) {
                    AnimationParam paramLow = new AnimationParam(AssetName_User_Speak, 0, soundLowEndProgress, soundLowSwtichProgress, Default_Speed);
                    mAnimQueue.add(paramLow);
                } else {
                    playByFileName(AssetName_User_Speak, 0, soundLowEndProgress, Default_Speed);
                }

                break;

            // Switch point 0: from a low segment it triggers when the loop wraps back to 0, and
            // from a high segment, whose range starts at 0.61069, it falls back to that segment's
            // end at 1.
            case State_Sound_High:

                float soundHighSwitchProgress = 0f;
                float soundHighStartProgress = 0.61069f;
                float soundHighEndProgress = 1;
                if (isAnimating() && TextUtils.equals(mCurAssetName, AssetName_User_Speak)) {
                    AnimationParam paramHigh = new AnimationParam(AssetName_User_Speak, soundHighStartProgress, soundHighEndProgress, soundHighSwitchProgress, Default_Speed);
                    mAnimQueue.add(paramHigh);
                } else {
                    playByFileName(AssetName_User_Speak, soundHighStartProgress, soundHighEndProgress, Default_Speed);
                }

                break;

            case State_X1_Speak:

                playByFileName(AssetName_X1_Speak, 0, 1, Default_Speed);

                break;

        }


        // Recorded after the segments are started or queued; setState compares later requests with
        // this value.
        mCruState = state;
    }

    /**
     * Pauses any running animation and loads the asset asynchronously; the callback clamps the
     * range, applies progress, speed and composition, resumes, then calls finishNextAnim.
     */
    private void playByFileName(final String assetName, final float startProgress, final float endProgress, final float speed) {
        if (TEST)
            AppLog.d(TAG, "playByFileName,assetName = " + assetName + ";startProgress = " + startProgress + ";endProgress = " + endProgress);
        if (TextUtils.isEmpty(assetName)) {
            if (TEST)
                AppLog.e(TAG, "assertName is null");
        } else {
            if (isAnimating()) {
                pauseAnimation();
            }
            LottieComposition.Factory.fromAssetFileName(getContext(), assetName, new OnCompositionLoadedListener() {

                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    if (TEST)
                        AppLog.d(TAG, "onCompositionLoaded,assetName = " + assetName + ";startProgress = " + startProgress + ";endProgress = " + endProgress);
                    if (isAnimating()) {
                        pauseAnimation();
                    }

                    mCruStartProgress = startProgress;
                    // Only the lower bound of start and the upper bound of end are checked: -0.1
                    // becomes 0 and 1.2 becomes 1.
                    if (mCruStartProgress < 0) {
                        if (TEST)
                            AppLog.e(TAG, "mCruStartProgress must be >= 0f");
                        mCruStartProgress = 0;
                    }

                    mCruEndProgress = endProgress;
                    if (mCruEndProgress > 1) {
                        if (TEST)
                            AppLog.e(TAG, "mCruEndProgress must be <= 1.0f");
                        mCruEndProgress = 1;
                    }

                    setProgress(mCruStartProgress);

                    setSpeed(speed);

                    mCurAssetName = assetName;

                    setComposition(composition);

                    resumeAnimation();

                    // If segments remain queued, handling stays busy until the listener plays
                    // them; otherwise state processing resumes.
                    finishNextAnim();

                }
            });
        }

    }

    private void addListener() {
        // Runs on each animation frame and enforces the custom range, looping and segment
        // switching.
        addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float switchProgress = 0f;

                if (mAnimQueue.size() > 0) {

                    switchProgress = mAnimQueue.get(0).switchProgress;

                    // An out-of-range switch point falls back to the range end; for example switch
                    // 0 inside a range from 0.61069 to 1 becomes 1.
                    if (switchProgress < mCruStartProgress || switchProgress > mCruEndProgress) {
                        if (TEST)
                            AppLog.e(TAG, "switchProgress must between mCruStartProgress and mCruEndProgress");
                        switchProgress = mCruEndProgress;
                    }
                }

                // Keeps progress inside the active range, since the animator itself runs over the
                // whole composition.
                if (getProgress() > mCruEndProgress) {
                    setProgress(mCruEndProgress);
                }

                if (getProgress() < mCruStartProgress) {
                    setProgress(mCruStartProgress);
                }

                if (mAnimQueue.size() > 0 && !mIsLoadingAnim && Math.abs(getProgress() - switchProgress) < Switch_Progress_Offset) {
                    if (TEST)
                        AppLog.d(TAG, "update ready playNextAnimation ");
                    mIsLoadingAnim = true;
                    playNextAnimation();

                } else if (getProgress() == mCruEndProgress) {
                    pauseAnimation();

                    if (TEST)
                        AppLog.d(TAG, "update resumeAnimation ");
                    setProgress(mCruStartProgress);

                    resumeAnimation();
                }


            }
        });
    }

    /**
     * Re-ranges the already loaded composition without reloading it, with the same clamping as
     * playByFileName, then completes the switch through finishNextAnim.
     */
    private void changeProgress(float startProgress, float endProgress, float speed) {
        if (TEST)
            AppLog.d(TAG, "changeProgress,startProgress = " + startProgress + ";endProgress = " + endProgress + ";speed = " + speed + ";mCurAssetName = " + mCurAssetName);

        mCruStartProgress = startProgress;
        if (mCruStartProgress < 0) {
            if (TEST)
                AppLog.e(TAG, "mCruStartProgress must be >= 0f");
            mCruStartProgress = 0;
        }

        mCruEndProgress = endProgress;
        if (mCruEndProgress > 1) {
            if (TEST)
                AppLog.e(TAG, "mCruEndProgress must be <= 1.0f");
            mCruEndProgress = 1;
        }

        pauseAnimation();

        setProgress(mCruStartProgress);

        setSpeed(speed);

        resumeAnimation();

        finishNextAnim();
    }

    /**
     * Completion point for every segment start and for states that play nothing; it reopens state
     * processing only when no follow-up segments remain.
     */
    private void finishNextAnim() {
        mIsLoadingAnim = false;


        if (mAnimQueue.size() == 0) {
            if (TEST)
                AppLog.d(TAG, "set mIsHandingOneState to false");
            mIsHandingOneState = false;

            schduleEnable(true);

        }
    }

    /**
     * Removes the head before playing it; a running animation of the same asset is re-ranged,
     * anything else is loaded from its file.
     */
    private void playNextAnimation() {
        if (mAnimQueue.size() > 0) {
            AnimationParam param = mAnimQueue.get(0);
            if (TEST)
                AppLog.d(TAG, "playNextAnimation,mSwitchProgress = " + param.switchProgress + ";mNextStartProgress = " + param.startProgress + ";mNextEndProgress = " + param.endProgress + ";mNextAssetName = " + param.assetName + ";mCurAssetName = " + mCurAssetName);
            mAnimQueue.remove(0);

            if (isAnimating() && TextUtils.equals(param.assetName, mCurAssetName)) {
                changeProgress(param.startProgress, param.endProgress, param.speed);
            } else {
                playByFileName(param.assetName, param.startProgress, param.endProgress, param.speed);
            }
        }
    }

    /**
     * Pausing and resetting here means a reattached view starts from State_Hide, so the next
     * setState call is never treated as a repeat.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (TEST)
            AppLog.d(TAG, "onDetachedFromWindow");

        if (isAnimating()) {
            pauseAnimation();
        }

        resetParam();
    }

    /**
     * Returns every flag and queue to its initial value and drops any pending MSG_CONTINUE so no
     * state runs after detach.
     */
    private void resetParam() {
        mIsHandingOneState = false;
        mIsLoadingAnim = false;
        mCruState = State_Hide;
        mCurAssetName = null;
        mAnimQueue.clear();
        mStateQueue.clear();
        mMainHandler.removeMessages(MSG_CONTINUE);
    }
}
