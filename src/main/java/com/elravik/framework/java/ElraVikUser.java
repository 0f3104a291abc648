package com.elravik.framework.java;

import android.util.Log;

import com.elravik.framework.InterfaceUser;

/**
 * The game's side of the channel's user plugin: login, the user id, and the plugin's other
 * functions by name; the plugin's results go to the listener.
 */
public class ElraVikUser {
	private static ElraVikUser sInstance = null;
	private InterfaceUser mPlugin = null;
	private ElraVikListener mListener = null;

	public static ElraVikUser getInstance() {
		if (sInstance == null) {
			sInstance = new ElraVikUser();
		}
		return sInstance;
	}

	public void setPlugin(InterfaceUser plugin) {
		mPlugin = plugin;
	}

	public void setListener(ElraVikListener listener) {
		mListener = listener;
	}

	/**
	 * Reached on the main thread through UserWrapper; with a null listener the result is dropped.
	 */
	public void onActionResult(int code, String msg) {
		if (mListener != null) {
			mListener.onCallBack(code, msg);
		}
	}

	public void login() {
		// setPlugin must come first, as ElraVik.init does it; otherwise this throws
		// NullPointerException.
		mPlugin.login();
	}

	public String getUserID() {
		return mPlugin.getUserID();
	}

	/**
	 * Calls the plugin's public method of that name, with an int argument for each param; a
	 * function the plugin lacks is logged.
	 */
	public void callFunction(String functionName, ElraVikParam... params) {
		Class<?>[] types = new Class<?>[params.length];
		Object[] args = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			// Primitive int, so only methods declared with int parameters match; Integer ones
			// would not.
			types[i] = int.class;
			args[i] = params[i].getIntValue();
		}
		try {
			// getMethod finds only public methods, inherited ones included.
			mPlugin.getClass().getMethod(functionName, types).invoke(mPlugin, args);
		} catch (Exception e) {
			Log.e("ElraVikUser", "callFunction " + functionName + " failed", e);
		}
	}
}
