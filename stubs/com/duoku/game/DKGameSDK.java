// Stand-in for the Baidu game SDK (not available here): its lifecycle hooks only count the pauses
// and resumes that it is told of.
package com.duoku.game;

import android.app.Activity;

public class DKGameSDK {
	private static int sPauses = 0;
	private static int sResumes = 0;

	public static void onPause(Activity activity, String appKey) {
		sPauses++;
	}

	public static void onResume(Activity activity, String appKey) {
		sResumes++;
	}

	public static int getPauses() {
		return sPauses;
	}

	public static int getResumes() {
		return sResumes;
	}
}
