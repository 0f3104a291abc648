/*
 * Adapts the Baidu SDK wrapper to the plugin's InterfaceUser and turns its login results into
 * numeric action results sent through UserWrapper.onActionResult. Constructing it starts SDK
 * initialisation and installs the floating-window handler on the main thread. Login, logout and
 * destroy also post their work there. State lives in static fields, so results are reported for
 * the most recently constructed instance.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.IDKSDKCallBack;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBDGame implements InterfaceUser{
    private static final String LOG_TAG = "UserBDGame";
    private static Activity mActivity = null;
    private static boolean mDebug = false;
    private static InterfaceUser mUserInterface = null;
    private static final String SUPPORTFUNCTION_STRING = "{\"logout\":\"\",\"destroy\":\"\"}";

    private static void LogD(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }
	
    public UserBDGame(Context context) {
    	// The context must be an Activity or the cast throws; it is kept statically for the later
    	// SDK calls.
    	mActivity = (Activity) context;
    	mUserInterface = this;
    	configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// When initSDK did not succeed, login reports 1 without opening the SDK.
				if(!BDGameWrapper.isInited()) {
	                UserWrapper.onActionResult(mUserInterface, 1, "initSDK fail!");
	            } else {
	            	BDGameWrapper.userLogin(mActivity, new ILoginCallback() {

	    				@Override
	    				public void onSuccessed(int code, String extra) {
	    					// Code 2 marks an account switch and maps to 15; a plain success maps
	    					// to 2.
	    					if(code == 2) {    					
		    					UserWrapper.onActionResult(mUserInterface, 15, extra);
		    				}else {
		    					UserWrapper.onActionResult(mUserInterface, 2, extra);
		    				}
	    				}

	    				@Override
	    				public void onFailed(int code, String msg) {
	    					// Failure codes map as 1, a cancel, to 6; -2, a failed switch, to 16;
	    					// and every other code, such as -1, to 5.
	    					if(code == 1)   {
	    						UserWrapper.onActionResult(mUserInterface, 6, msg);
	    					}else if(code == -2) {
	    						UserWrapper.onActionResult(mUserInterface, 16, msg);
	    					}else {
	    						UserWrapper.onActionResult(mUserInterface, 5, msg);
	    					}
	    				}});
	            }
			}
		});
	}

	@Override
	public boolean isLogined() {
		return BDGameWrapper.isLogined();
	}

	@Override
	public String getUserID() {
		return BDGameWrapper.getUserID();
	}

	@Override
	public boolean isSupportFunction(String key) 
	{
		try {
			JSONObject object = new JSONObject(SUPPORTFUNCTION_STRING);
			// A listed key holds an empty string, which isNull treats as present, so only logout
			// and destroy return true and unknown keys return false.
			if (false == object.isNull(key)) 
			{
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        return false;
	}

	@Override
	public String getPluginId() {
		return BDGameWrapper.getPluginId();
	}

	@Override
	public void setDebugMode(boolean debug) {
		// Only LogD honours this flag; the Log.e calls write regardless.
		mDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return BDGameWrapper.getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return BDGameWrapper.getPluginVersion();
	}
	
	public void logout() {
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            	DkPlatform.doDKUserLogout();
            	// The flag and the user id are cleared after the SDK logout call, so isLogined reports
            	// false before the result 7 is delivered.
            	BDGameWrapper.setLogined(false);
                UserWrapper.onActionResult(mUserInterface, 7, "logout success");
            }
        });
	}
	
	public void destroy() {
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
				DkPlatform.destroy(mActivity);
			}
		});
	}
	
	private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		LogD("initDeveloperInfo invoked " + cpInfo.keySet());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The window callback below is registered whether init succeeds or fails.
				if (BDGameWrapper.initSDK(mActivity, cpInfo)) {
					// 初始化结果回调，0代表初始化成功，1代表失败。
					UserWrapper.onActionResult(mUserInterface,
							0, "");
				} else {
					UserWrapper.onActionResult(mUserInterface,
							1, "");
					Log.e(LOG_TAG, "initSDK failed!");
				}
				
				// The SDK floating window can switch accounts or log out on its own; on the main
				// thread a switched account gets its token, 15 or 16, and a logout gives 7.
				DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {  
                    
                    @Override  
                    public void onResponse(final String response) {  
                        try { 
                        	// The SDK answer is handed to the main thread before
                        	// suspendWindowLogin clears the login state and parses it.
                        	PluginWrapper.runOnMainThread(new Runnable() {

								@Override
								public void run() {
									//悬浮窗回调，切换账号取得令牌后通知游戏
									BDGameWrapper.suspendWindowLogin(mActivity, response, new ILoginCallback() {

										@Override
										public void onSuccessed(int code, String extra) {
											UserWrapper.onActionResult(mUserInterface, 15, extra);
										}

										@Override
										public void onFailed(int code, String msg) {
											// suspendWindowLogin fails only with -2, from a failed
											// token request for the switched account, or 0, for a
											// logout or an unreadable answer; so 16 means the
											// switch failed and 7 covers the rest.
											UserWrapper.onActionResult(mUserInterface, code == -2 ? 16 : 7, msg);
										}
									});
								}                        		
                        	});
                        } catch (Exception e){  
                            e.printStackTrace();  
                        }  
                    }  
                }); 
			}
		});
    }
	
	
}
