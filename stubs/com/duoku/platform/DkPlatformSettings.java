// Stand-in for the Baidu game SDK (not available here): the settings that the game inits it with.
package com.duoku.platform;

public class DkPlatformSettings {
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

	public enum GameCategory {
		ONLINE_Game, WEAKLINE_Game
	}

	private GameCategory mGameCategory;
	private int mOrient;
	private String mAppid;
	private String mAppkey;

	public void setGameCategory(GameCategory category) {
		mGameCategory = category;
	}

	public void setOrient(int orient) {
		mOrient = orient;
	}

	public void setAppid(String appid) {
		mAppid = appid;
	}

	public void setAppkey(String appkey) {
		mAppkey = appkey;
	}

	public String getAppid() {
		return mAppid;
	}

	public String getAppkey() {
		return mAppkey;
	}
}
