/*
 * A singleton that only writes an error id and message to the Android error log.
 */
package com.elravik.framework.java;

import android.util.Log;

public class ElraVikAnalytics {
	private static ElraVikAnalytics sInstance = null;

	public static ElraVikAnalytics getInstance() {
		if (sInstance == null) {
			sInstance = new ElraVikAnalytics();
		}
		return sInstance;
	}

	public void logError(String errorId, String errorMsg) {
		Log.e("ElraVikAnalytics", errorId + ": " + errorMsg);
	}
}
