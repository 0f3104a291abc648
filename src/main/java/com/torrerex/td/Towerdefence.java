package com.torrerex.td;

import android.app.Activity;
import android.os.Bundle;

import com.elravik.framework.PluginWrapper;
import com.elravik.framework.java.ElraVik;

/**
 * The game's launcher activity: it starts the channel plugin framework and hands its pause and
 * resume on to the plugins. Lua's results run on the UI thread, as there is no GL thread here.
 */
public class Towerdefence extends Activity {
	/**
	 * Set in onCreate; runLoginOver and runPayOver throw NullPointerException before then.
	 */
	public static Towerdefence td_activity = null;
	// The Lua function that is told "relogin" when the account changes.
	public static int relogin_func_id = 0;
	private static boolean sPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		td_activity = this;
		// The framework starts after super.onCreate, with this activity as its Context.
		ElraVik.getInstance().init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginWrapper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginWrapper.onPause();
	}

	public static Towerdefence getActivity() {
		return td_activity;
	}

	public static void runLoginOver(Runnable runnable) {
		// runOnUiThread runs the runnable inline when already on the UI thread, and otherwise
		// posts it.
		td_activity.runOnUiThread(runnable);
	}

	public static void runPayOver(Runnable runnable) {
		td_activity.runOnUiThread(runnable);
	}

	public static void setPause(boolean pause) {
		sPause = pause;
	}
}
