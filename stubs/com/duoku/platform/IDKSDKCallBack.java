// Stand-in for the Baidu game SDK (not available here): the callback its screens answer through.
package com.duoku.platform;

public interface IDKSDKCallBack {
	public void onResponse(String response);
}
