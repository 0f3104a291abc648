package com.elravik.framework;

/**
 * A channel's user plugin, created by ElraVik at the start through its Context constructor.
 */
public interface InterfaceUser {
	public void login();

	public boolean isLogined();

	/**
	 * Null when no account is signed in, as LoginTest expects after logout.
	 */
	public String getUserID();

	public boolean isSupportFunction(String key);

	public String getPluginId();

	public void setDebugMode(boolean debug);

	public String getSDKVersion();

	public String getPluginVersion();
}
