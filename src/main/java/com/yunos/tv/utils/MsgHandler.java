package com.yunos.tv.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * this class is used to handle message.
 */
public class MsgHandler {

	private Handler mHandler;
	private static volatile MsgHandler gMsgHandler = null;

	/**
	 * get Single instance of MsgHandler.
	 * 
	 * @return Single instance of MsgHandler.
	 */
	public static MsgHandler getInstance() {
		if (null == gMsgHandler) {
			synchronized (MsgHandler.class) {
				if (null == gMsgHandler) {
					gMsgHandler = new MsgHandler();
				}
			}
		}
		return gMsgHandler;
	}

	/**
	 * destroy MsgHandler.
	 */
	public void destroy() {
		mHandler.getLooper().quit();
		gMsgHandler = null;
	}


	/**
	 * get handler.
	 * 
	 * @return handler.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * run runnable instance on the handler thread
	 * 
	 * @param runnable
	 */
	public void post(Runnable runnable) {
		mHandler.post(runnable);
	}

	/**
	 * run runnable instance on the handler thread later in delayTime.
	 * 
	 * @param runnable
	 * @param delayTime
	 */
	public void postDelay(Runnable runnable, long delayTime) {
		mHandler.postDelayed(runnable, delayTime);
	}

	/**
	 * remove specified runnable instance.
	 * 
	 * @param runnable
	 */
	public void remove(Runnable runnable) {
		mHandler.removeCallbacks(runnable);
	}

	/**
	 * remove all callbacks including runnable message and time message.
	 */
	public void removeAll() {
		mHandler.removeCallbacksAndMessages(null);
	}

	private MsgHandler() {
		HandlerThread thread = new HandlerThread("MsgHandler");
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}
}
