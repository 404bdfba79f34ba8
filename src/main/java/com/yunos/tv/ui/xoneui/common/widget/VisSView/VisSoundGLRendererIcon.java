/*
 * Renders an animated voice icon through a GLSurfaceView: a center picture, three still bubble
 * layers and three moving bubble layers. setState picks target scale, alpha and layer-scale values
 * for the new state and stamps a start time. Each onDrawFrame eases from the old values to the new
 * ones over 280 ms using an accelerate-decelerate curve. Per frame, each moving bubble is drawn
 * between its own fboc's beginFramebuffer and end calls. Sprite3Icons then combines the three
 * bubble textures in mFboc with the still bubbles and center icon, and mSprite draws mFboc's
 * texture to the screen. onSurfaceCreated must run before setState or drawing, since it creates
 * the sprites and effects they use, and onSurfaceChanged sizes the buffers and projection.
 */
package com.yunos.tv.ui.xoneui.common.widget.VisSView;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * setCenterPicNames and the texture reload block in onDrawFrame share the object's lock, so a
 * picture name and its loaded flag are changed and read together.
 */
public class VisSoundGLRendererIcon implements GLSurfaceView.Renderer {

	private float mAngle;

	GLSurfaceView view;
	private float viewwidth;
	private float viewheight;
	/**
	 * Starts at STATE_HIDE, so the first accepted state eases up from scale, alpha and layer scale
	 * 0.
	 */
	private int mState = 0;
	private static final String TAG = VisSoundGLRendererIcon.class.getSimpleName();

	/**
	 * onDrawFrame draws mBubbleEffect B2, B1 and B0 into the first, second and third bubble
	 * buffers in that order.
	 */
	private static final int BUBBLE_INDEX_B0 = 0;
	private static final int BUBBLE_INDEX_B1 = 1;
	private static final int BUBBLE_INDEX_B2 = 2;

	private Sprite mSprite;
	private Sprite3Icons mSprite3Icons;
	private SpriteIconx miconx;
	private SpriteIconx miconx2;
	private BgEffect mBgEffect;
	private Context mContext;
	private BubbleEffect mBubbleEffect[] = new BubbleEffect[3];
	private BubbleEffectStill mBubbleEffectStill[] = new BubbleEffectStill[3];

	private Triangle mTriangle;
	private Square mSquare;
	private final float[] mMVPMatrix = new float[16];
	private final float[] mProjectionMatrix = new float[16];
	private final float[] mViewMatrix = new float[16];
	private final float[] mRotationMatrix = new float[16];
	private final float[] mIconxMVPMatrix = new float[16];
	private final float[] mIconxMVPMatrix2 = new float[16];

	/**
	 * Prefix for every asset picture, so center.png is loaded as 720/center.png.
	 */
	private String picSubDir = "720/";
	private String center_name = DEFAULT_CENTER_NAME;
	private String center2_name = DEFAULT_CENTER2_NAME;
	/**
	 * False means the name changed and onDrawFrame must load the texture on the GL thread before
	 * drawing.
	 */
	private boolean center_file_loaded = false;
	private boolean center2_file_loaded = false;

	static final String DEFAULT_CENTER_NAME = "center.png";
	static final String DEFAULT_CENTER2_NAME = "center2.png";

	AccelerateDecelerateInterpolator mboxInterpolator = new AccelerateDecelerateInterpolator();
	/**
	 * -1 until the first setState; curScale then uses the first frame's time as the start.
	 */
	private long mTimeBegin = -1;
	private float mToVolumnScale = 0.0f;
	private float mFrmVolumnScale = 0.0f;
	private float mCurSoundScale = 0.0f;
	private float mFrmSoundScale = 0.0f;
	private float mToSoundScale = 0.0f;
	private float mFrmSoundAlpha = 0.0f;
	private float mToSoundAlpha = 0.0f;

	public static final int STATE_HIDE = 0;
	public static final int STATE_SOUND_LOW = 1;
	public static final int STATE_SOUND_HIGH = 2;
	public static final int STATE_STANDBY = 3;
	public static final int STATE_ICONONLY = 4;
	private final float SCALE_SOUND = 1.0f;
	private float mBubbleSpeed = 1.0f;
	private final float ANI_DURING = 280f;

	/**
	 * Holds the mState captured by the last setState call that got past checkstate, which may
	 * differ from the current state.
	 */
	private int oldstate = STATE_HIDE;
	private long checkstate_HighTime = -1;
	private long nowTime;

	private fboc mFboc;
	private fboc mFbocBubble1;
	private fboc mFbocBubble2;
	private fboc mFbocBubble3;
	private int fbow;
	private int fboh;

	/**
	 * curScale fills this same array each frame: index 0 is the on-screen icon scale, 1 the bubble
	 * alpha, 2 the bubble layer scale.
	 */
	private float[] curScale_ret = new float[3];
	private float[] tmpBuf = new float[16];
	private float[] tmpval = new float[3];

	private float[] mfboMVPMatrix = new float[16];
	private float[] mfboViewMatrix = new float[16];
	private float[] mfboPrjMatrix = new float[16];
	private float[] mfboBubbleMVPMatrix = new float[16];
	private float[] mfboBubbleViewMatrix = new float[16];
	private float[] mfboBubblePrjMatrix = new float[16];

	/**
	 * Keeps the application context for asset loading; the sprites and effects are made later in
	 * onSurfaceCreated, once a GL context exists.
	 */
	public VisSoundGLRendererIcon(GLSurfaceView view) {
		mContext = view.getContext().getApplicationContext();

		mFboc = new fboc(view);
		mFbocBubble1 = new fboc(view);
		mFbocBubble2 = new fboc(view);
		mFbocBubble3 = new fboc(view);
		
	}

	/**
	 * Null or empty names are ignored and keep the previous name. Clearing a flag defers the load
	 * to the next onDrawFrame, on the GL thread.
	 */
	public synchronized void setCenterPicNames(String name, String name2) {
		if (!TextUtils.isEmpty(name)) {
			center_name = name;
			center_file_loaded = false;
		}
		if (!TextUtils.isEmpty(name2)) {
			center2_name = name2;
			center2_file_loaded = false;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// Set the background frame color
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		mSprite = new Sprite(mContext);
		mSprite3Icons = new Sprite3Icons(mContext);
		miconx = new SpriteIconx(mContext);
		// Marked loaded right away so onDrawFrame does not load the same picture again.
		miconx.loadAssetTexture(mContext, picSubDir + center_name);
		center_file_loaded = true;

		miconx2 = new SpriteIconx(mContext);
		miconx2.loadAssetTexture(mContext, picSubDir + center2_name);
		center2_file_loaded = true;

		// initialize a triangle
		mTriangle = new Triangle();
		// initialize a square
		mSquare = new Square();
		Random rd = new Random();
		float duration = ((float)rd.nextInt(10)) / 100f;
		mBubbleEffectStill[0] = new BubbleEffectStill(mContext, picSubDir
				+ "circle1.png");
		// Offsets of 0, 1.3 and 3.7 keep the three still bubbles out of step.
		mBubbleEffectStill[0].setTimeOffset(0f);
		mBubbleEffectStill[1] = new BubbleEffectStill(mContext, picSubDir
				+ "circle2.png");
		mBubbleEffectStill[1].setTimeOffset(1.3f);
		mBubbleEffectStill[2] = new BubbleEffectStill(mContext, picSubDir
				+ "circle3.png");
		mBubbleEffectStill[2].setTimeOffset(3.7f);

		mBubbleEffect[0] = new BubbleEffect(mContext,picSubDir + "circle2ag.png");
		duration = ((float)rd.nextInt(10)) / 100f;
		mBubbleEffect[0].setTimeOffset(0f);
		mBubbleEffect[1] = new BubbleEffect(mContext,picSubDir + "circle1ag.png");
		duration = ((float)rd.nextInt(10)) / 100f;
		mBubbleEffect[1].setTimeOffset((float) (Math.PI * 5 / 4));
		mBubbleEffect[2] = new BubbleEffect(mContext,picSubDir + "circle3ag.png");
		duration = ((float)rd.nextInt(10)) / 100f;
		mBubbleEffect[2].setTimeOffset((float) (Math.PI / 2));

		mBgEffect = new BgEffect(mContext);
		// On first creation viewwidth and viewheight are still 0; onSurfaceChanged sets the real
		// size again.
		mBgEffect.setWidthHeight(viewwidth, viewheight);

	}

	/**
	 * E.g. clamp(350, 0, 280) gives 280; if low exceeds high, low is returned.
	 */
	public static float clamp(float value, float low, float high) {
		return Math.max(low, Math.min(value, high));
	}

	/**
	 * Icon scale target: 0 for STATE_HIDE and 1.4 for every other state.
	 */
	private float getScaleFromState(final int state) {

		if (state == STATE_HIDE)
			return 0;
		return 1.4f;
	}

	/**
	 * Bubble alpha is 1 for the two sound states and 0 for all others, including STATE_ICONONLY.
	 */
	private float getAlphaFromState(final int state) {
		if (state == STATE_HIDE || state == STATE_STANDBY)
			return 0.0f;
		if (state == STATE_SOUND_HIGH || state == STATE_SOUND_LOW)
			return 1.0f;
		return 0.0f;
	}

	/**
	 * Bubble layer scale is 0.65 for high sound, 0.5 for low sound and 0 for hide, standby and
	 * icon-only.
	 */
	private float getVolumnScaleFromState(final int state) {
		float volumn = 0;
		if (state == STATE_HIDE) {
			volumn = 0f;
		} else if (state == STATE_SOUND_HIGH) {
			volumn = 0.65f;
		} else if (state == STATE_SOUND_LOW) {
			volumn = 0.5f;
		}
		return volumn;
	}

	/**
	 * Drops a low-sound request that comes under 500 ms after the last high-sound call, but only
	 * when oldstate is high, which needs a repeated high call. E.g. with oldstate high and the
	 * last high call at 1000 ms, low at 1300 ms is ignored, while low at 1600 ms is accepted.
	 * Every high call refreshes the timestamp, even one setState then ignores as unchanged.
	 */
	private boolean checkstate(int state) {
		if (state == STATE_SOUND_HIGH)
			checkstate_HighTime = SystemClock.uptimeMillis();

		if (oldstate == STATE_SOUND_HIGH && state == STATE_SOUND_LOW) {
			long now = SystemClock.uptimeMillis();
			if (now - checkstate_HighTime < 500)
				return true;
		}

		return false;
	}

	/**
	 * A repeat of the current state only updates oldstate and returns, leaving the running
	 * animation untouched.
	 */
	public void setState(int state) {
		if (checkstate(state))
			return;
		oldstate = mState;
		if (oldstate == state)
			return;
		mState = state;

		if (mState == STATE_STANDBY) {
			miconx.beginColorTransform();
		} else {
			miconx.endColorTransform();
		}
		// Start values come from the old state's table rather than the value on screen, so a
		// change mid-transition starts from the old state's end value.
		mFrmSoundScale = getScaleFromState(oldstate);
		mToSoundScale = getScaleFromState(mState);

		mFrmVolumnScale = getVolumnScaleFromState(oldstate);
		mToVolumnScale = getVolumnScaleFromState(mState);

		mFrmSoundAlpha = getAlphaFromState(oldstate);
		mToSoundAlpha = getAlphaFromState(mState);

		// Bubbles move at speed 1.2 in high sound and 0.2 in every other state.
		if (mState == STATE_SOUND_HIGH) {
			mBubbleSpeed = 1.2f;
		} else {
			mBubbleSpeed = 0.2f;
		}

		// set time begin
		mTimeBegin = SystemClock.uptimeMillis();

		Log.d(TAG, "setState:  " + mState);
	}

	/**
	 * Elapsed milliseconds are clamped to 0..280, divided by 280 and passed through the
	 * interpolator. E.g. 140 ms after a hide-to-low change, the fraction and interpolation are
	 * both 0.5, giving scale 0.7, alpha 0.5 and layer scale 0.25.
	 */
	private float[] curScale(long nowTime) {
		if (mTimeBegin == -1)
			mTimeBegin = nowTime;
		long esp = nowTime - mTimeBegin;
		float val = clamp(esp, 0, ANI_DURING);
		float per = val / ANI_DURING;
		float interpolation = mboxInterpolator.getInterpolation(per);
		curScale_ret[0] = interpolation * (mToSoundScale - mFrmSoundScale)
				+ mFrmSoundScale;
		curScale_ret[1] = interpolation * (mToSoundAlpha - mFrmSoundAlpha)
				+ mFrmSoundAlpha;
		curScale_ret[2] = interpolation * (mToVolumnScale - mFrmVolumnScale)
				+ mFrmVolumnScale;
		return curScale_ret;
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		// Draw background color
		nowTime = SystemClock.uptimeMillis();
		// Clears to transparent black, replacing the opaque color set in onSurfaceCreated.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// The reload runs here because the GL context is only current on this thread.
		synchronized (this) {
			if(!center_file_loaded){
				miconx.loadAssetTexture(mContext, picSubDir + center_name);
				center_file_loaded = true;
			}
			if(!center2_file_loaded){
				miconx2.loadAssetTexture(mContext, picSubDir + center2_name);
				center2_file_loaded = true;
			}
		}
		
		GLES20.glEnable(GLES20.GL_BLEND); // 开始启动混合效果

		GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
		// Source-alpha blending lets bubble and icon textures overlay each other by their alpha.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Set the camera position (View matrix)
		Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, -3f, 0f, 0f, 0f, 0f, 1f, 0f);
		// The camera sits at z -3 looking at the origin. With a near plane of 2.9 and a far plane
		// of 7, the origin lies just inside the frustum.
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

		tmpval = curScale(nowTime);

		mFboc.beginFramebuffer();

		// Still bubbles are skipped only in icon-only state. Moving bubbles always draw, passed
		// the eased alpha tmpval[1].
		if (mState != STATE_ICONONLY) {
			mBubbleEffectStill[BUBBLE_INDEX_B0].draw(nowTime);
			mBubbleEffectStill[BUBBLE_INDEX_B1].draw(nowTime);
			mBubbleEffectStill[BUBBLE_INDEX_B2].draw(nowTime);
		}
		
		mFbocBubble1.beginFramebuffer();
		mBubbleEffect[BUBBLE_INDEX_B2].draw(nowTime, tmpval[1], mBubbleSpeed); // circle3ag
		mFbocBubble1.end(mFboc.getFboWidth(), mFboc.getFboHeight());
		
		mFbocBubble2.beginFramebuffer();
		mBubbleEffect[BUBBLE_INDEX_B1].draw(nowTime, tmpval[1], mBubbleSpeed); // circle1ag
		mFbocBubble2.end(mFboc.getFboWidth(), mFboc.getFboHeight());
		
		mFbocBubble3.beginFramebuffer();
		mBubbleEffect[BUBBLE_INDEX_B0].draw(nowTime, tmpval[1], mBubbleSpeed); // circle2ag
		mFbocBubble3.end(mFboc.getFboWidth(), mFboc.getFboHeight());

		// mFboc is bound again after the nested bubble buffers end, before drawing continues into
		// it.
		mFboc.bindFramebuffer();
		// The three bubble textures are drawn in one Sprite3Icons call, scaled by the eased layer
		// scale tmpval[2].
		mSprite3Icons.bind(mFbocBubble1.getTexid(),mFbocBubble2.getTexid(),mFbocBubble3.getTexid());
		float scale = tmpval[2];
		// Scaling a copy keeps the stored view matrix unscaled for the next frame.
		System.arraycopy(mfboBubbleViewMatrix, 0, tmpBuf, 0, 16);
		Matrix.scaleM(tmpBuf, 0, scale, scale, scale);
		Matrix.multiplyMM(mIconxMVPMatrix2, 0, mfboBubblePrjMatrix, 0, tmpBuf, 0);
		mSprite3Icons.Draw(mIconxMVPMatrix2,1f); 

		mFboc.bindFramebuffer();
		// 绑定图片
		if (mState == STATE_ICONONLY) {
			miconx2.bind();
		} else
			miconx.bind();

		// The center icon is always drawn at a fixed 0.7 scale inside the buffer.
		scale = 1f - 0.3f;
		System.arraycopy(mfboViewMatrix, 0, tmpBuf, 0, 16);
		Matrix.scaleM(tmpBuf, 0, scale, scale, scale);
		Matrix.multiplyMM(mIconxMVPMatrix, 0, mfboPrjMatrix, 0, tmpBuf, 0);
		if (mState == STATE_ICONONLY) {
			miconx2.Draw(nowTime, mIconxMVPMatrix, scale);
		} else {
			miconx.Draw(nowTime, mIconxMVPMatrix, scale);
		}
		mFboc.end((int) viewwidth, (int) viewheight);

		mSprite.bind(mFboc.getTexid());

		// The final on-screen size uses the eased icon scale, from 0 when hidden to 1.4 otherwise.
		scale = tmpval[0];
		System.arraycopy(mViewMatrix, 0, tmpBuf, 0, 16);
		Matrix.scaleM(tmpBuf, 0, scale, scale, scale);
		Matrix.multiplyMM(mIconxMVPMatrix, 0, mProjectionMatrix, 0, tmpBuf, 0);
		mSprite.Draw(mIconxMVPMatrix,1f);

	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {

		// All four buffers are 256 by 256, whatever the view size.
		fbow = 256;
		fboh = 256;
		mfboMVPMatrix = mFboc.InitiateFrameBuffer(fbow, fboh);
		mfboViewMatrix = mFboc.getViewMatrix();
		mfboPrjMatrix = mFboc.getProjectionMatrix();
		fbow = 256;
		fboh = 256;
		mfboBubbleMVPMatrix = mFbocBubble1.InitiateFrameBuffer(fbow, fboh);
		mfboBubbleViewMatrix = mFbocBubble1.getViewMatrix();
		mfboBubblePrjMatrix = mFbocBubble1.getProjectionMatrix();
		
		// Each bubble buffer's matrices overwrite the previous ones, so those of mFbocBubble3 are
		// kept.
		mfboBubbleMVPMatrix = mFbocBubble2.InitiateFrameBuffer(fbow, fboh);
		mfboBubbleViewMatrix = mFbocBubble2.getViewMatrix();
		mfboBubblePrjMatrix = mFbocBubble2.getProjectionMatrix();
		
		mfboBubbleMVPMatrix = mFbocBubble3.InitiateFrameBuffer(fbow, fboh);
		mfboBubbleViewMatrix = mFbocBubble3.getViewMatrix();
		mfboBubblePrjMatrix = mFbocBubble3.getProjectionMatrix();
		
		GLES20.glViewport(0, 0, width, height);
		viewwidth = width;
		viewheight = height;
		mBubbleEffectStill[0].setWidthHeight(fbow, fboh);
		mBubbleEffectStill[1].setWidthHeight(fbow, fboh);
		mBubbleEffectStill[2].setWidthHeight(fbow, fboh);
		mBubbleEffect[0].setWidthHeight(fbow, fboh);
		mBubbleEffect[1].setWidthHeight(fbow, fboh);
		mBubbleEffect[2].setWidthHeight(fbow, fboh);
		mBgEffect.setWidthHeight(viewwidth, viewheight);

		// E.g. 1280 by 720 gives ratio 1.78, so the frustum spans ±1.78 by ±1 from near 2.9 to far
		// 7.
		float ratio = (float) width / height;

		Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, -1, 1,
				2.9f, 7);

	}

	
	public static int loadShader(int type, String shaderCode) {

		// create a vertex shader type (GLES20.GL_VERTEX_SHADER) or a fragment
		// shader type (GLES20.GL_FRAGMENT_SHADER)
		int shader = GLES20.glCreateShader(type);

		// add the source code to the shader and compile it
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);

		return shader;
	}
	
	/**
	 * Logs the first pending GL error and then throws with the operation name in the message.
	 */
	public static void checkGlError(String glOperation) {
	    int error;
	    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
	        Log.e(TAG, glOperation + ": glError " + error);
	        throw new RuntimeException(glOperation + ": glError " + error);
	    }
	}

	public float getAngle() {
		return mAngle;
	}

	public void setAngle(float angle) {
		mAngle = angle;
	}

}
