package com.yunos.tv.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * this class is used to wrapper Handler.
 */
public class WeakHandler extends Handler {

	private WeakReference<WeakHandlerCallback> mCallback;

	/**
	 * construct WeakHandler. this class is just a wrapper to Handler and use
	 * WeakHandlerCallback to handle incoming messages.
	 * 
	 * @param callback
	 */
	public WeakHandler(WeakHandlerCallback callback) {
		mCallback = new WeakReference<WeakHandlerCallback>(callback);
	}

	/**
	 * construct WeakHandler. this class saves a weak reference of callback.
	 * 
	 * @param looper
	 * @param callback
	 */
	public WeakHandler(Looper looper, WeakHandlerCallback callback) {
		super(looper);
		mCallback = new WeakReference<WeakHandlerCallback>(callback);
	}

	/**
	 * clear callback when WeakHandler is not needed.
	 */
	public void clear() {
		if (mCallback != null) {
			mCallback.clear();
		}
		mCallback = null;
	}

	/**
	 * get WeakHandlerCallback pointer from callback.
	 * 
	 * @return WeakHandlerCallback pointer from callback.
	 */
	private WeakHandlerCallback getCallback() {
		return (mCallback != null) ? mCallback.get() : null;
	}

	@Override
	public void handleMessage(Message message) {

		WeakHandlerCallback callback = getCallback();
		if (callback != null) {
			try {
				callback.onHandleMessage(message);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		} else {
			super.handleMessage(message);
		}

	}

	/**
	 * This interface is used for handling incoming messages for an WeakHandler.
	 */
	public interface WeakHandlerCallback {
		/**
		 * Subclasses must implement this method to receive messages.
		 */
		public void onHandleMessage(Message message);
	}

}
