package com.elravik.Util;

/**
 * Answer of an HTTP request made for a plugin, handed back on the main thread.
 */
public interface SdkHttpListener {
	public void onResponse(String response);

	/**
	 * Gets no cause; UserWrapper only logs the failure before calling this.
	 */
	public void onError();
}
