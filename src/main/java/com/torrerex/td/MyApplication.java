/*
 * Saves the application Context on creation so static code can reach it. It is null before
 * onCreate runs.
 */
package com.torrerex.td;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
	private static Context sContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return sContext;
	}
}
