package com.elravik.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs plugin work on the main thread and hands the host activity's pause and resume on to the
 * callback a plugin registered.
 */
public class PluginWrapper {
	/**
	 * There is only one slot: a later setActivityCallback replaces the earlier callback.
	 */
	private static IActivityCallback sActivityCallback = null;

	public static void runOnMainThread(Runnable runnable) {
		// Always posts, even from the main thread, so the runnable never runs inline.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		sActivityCallback = callback;
	}

	public static void onResume() {
		if (sActivityCallback != null) {
			sActivityCallback.onResume();
		}
	}

	public static void onPause() {
		if (sActivityCallback != null) {
			sActivityCallback.onPause();
		}
	}
}
