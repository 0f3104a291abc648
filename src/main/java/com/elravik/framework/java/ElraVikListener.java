package com.elravik.framework.java;

/**
 * The game's listener for a plugin's results: a code and its message.
 */
public interface ElraVikListener {
	/**
	 * Pay codes come from AnySDKIAP, action codes from the user plugin.
	 */
	public void onCallBack(int code, String msg);
}
