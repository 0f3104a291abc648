/*
 * Holds the Baidu game SDK state for the whole process in static fields and runs its login.
 * initSDK reads the developer settings once, configures and starts the platform, and hooks
 * activity resume and pause into the SDK; the other calls read the flags and keys it stored. A
 * login runs in two stages: the SDK login activity returns a user id and session id, then those go
 * with the API key and secret to the configured login server. Only an ok status from that server
 * sets the logged-in flag. Results reach an ILoginCallback as codes: success 0, or 2 for an
 * account switch; failure 1, -1, -2 or 0.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.duoku.game.DKGameSDK;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class BDGameWrapper {
	
	private static final String CHANNEL = "bdgame";
	private static final String PLUGIN_VERSION = "V2.0.1";//插件版本
	private static final String SDK_VERSION = "V2.0.1";//SDK版本
	private static final String PLUGIN_ID = "110000";
	private static String BaiduGameAppId;
	private static String BaiduGameAppKey;
	private static String BaiduGameType;
	private static String BaiduGameOrientation;
	private static String BaiduGameExchangeRatio;
	/**
	 * Set by a successful initSDK and never reset here, so later initSDK calls return true without
	 * reading new settings.
	 */
	private static boolean mIsInited = false;
	/**
	 * Becomes true only when the login server answers status ok; setLogined(false) clears it
	 * together with sUid.
	 */
	private static boolean sIsLogined = false;
	/**
	 * Written from the SDK response before the token request, because getInfo sends it as ext1.
	 */
	private static String sUid;
	private static String mUApiKey;
	private static String mUApiSecret;
	private static String mAuthLoginServer;
	
	public static boolean initSDK(final Activity act, Hashtable<String, String> curInfo) {
		if (mIsInited)
			return true;
		BaiduGameAppId = curInfo.get("BaiduGameAppId");
		BaiduGameAppKey = curInfo.get("BaiduGameAppKey");
		BaiduGameType = curInfo.get("BaiduGameType");
		BaiduGameOrientation = curInfo.get("BaiduGameOrientation");
		BaiduGameExchangeRatio = curInfo.get("BaiduGameExchangeRatio");
		mUApiKey = curInfo.get("uApiKey");
		mUApiSecret = curInfo.get("uApiSecret");
		mAuthLoginServer = curInfo.get("oauthLoginServer");
		
		// Type, orientation and exchange ratio may be absent, but these five keys are required; a
		// missing one returns false with mIsInited still false, so a later call can retry.
		if (BaiduGameAppId == null 
			|| BaiduGameAppKey == null 
			|| mAuthLoginServer == null 
			|| mUApiKey == null 
			|| mUApiSecret == null) {
			Log.e("BaiduGame", "DeveloperInfo something is null.");
			Log.d("BaiduGame", "initparams:"+curInfo.keySet());
			return false;
		}
		
		DkPlatformSettings appInfo = new DkPlatformSettings();
		// Any type other than WEAKLINE_Game, including null, falls back to an online game;
		// likewise only landscape selects landscape and anything else gives portrait.
		if ("WEAKLINE_Game".equals(BaiduGameType)) {
			appInfo.setGameCategory(DkPlatformSettings.GameCategory.WEAKLINE_Game);
		} else {
			appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		}
		
		if ("landscape".equals(BaiduGameOrientation)) {
			appInfo.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			appInfo.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);
		}
		appInfo.setAppid(BaiduGameAppId);
		appInfo.setAppkey(BaiduGameAppKey);
		DkPlatform.init(act, appInfo);
		mIsInited = true;
		// The callback forwards only resume and pause to the SDK, keyed by the app key, and leaves
		// the other lifecycle events empty.
		PluginWrapper.setActivityCallback(new IActivityCallback() {
		
			@Override
			public void onStop() {
		
			}
		
			@Override
			public void onResume() {
				DKGameSDK.onResume(act, BaiduGameAppKey);
				
			}
		
			@Override
			public void onRestart() {
		
			}
		
			@Override
			public void onPause() {
				DKGameSDK.onPause(act, BaiduGameAppKey);
				
			}
		
			@Override
			public void onNewIntent(Intent intent) {
		
			}
		
			@Override
			public void onDestroy() {
		
			}
		
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
			}
		
		});
		return mIsInited;
	}
	
	public static boolean isInited() {
		return mIsInited;
	}
	
	public static void userLogin(final Activity act, final ILoginCallback listener) {
		// A plain login, not a switch, so its failures report -1 rather than -2.
		login2baidu(act, listener, false);
	}
	
	/**
	 * The floating window's answer ends the current login: the account switched to there (1021)
	 * gets its token as a switch, 2 or -2; any other answer is a logout, failure 0.
	 */
	public static void suspendWindowLogin(final Activity act, String response, final ILoginCallback listener) {
		setLogined(false);
		try {
			JSONObject jsonObj = new JSONObject(response);
			if (1021 == jsonObj.getInt("state_code")) {
				// The id must be set before getInfo runs, because setLogined(false) above has just
				// cleared it.
				sUid = jsonObj.getString("user_id");
				getAccessToken(act, getInfo(jsonObj.getString("user_sessionid")), listener, true);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached for any other state code and for an unparsable response; a failed token request
		// reports -2 through getAccessToken instead, since the return above skips this line.
		listener.onFailed(0, "logout");
	}
	
	private static void login2baidu(final Activity act, final ILoginCallback listener, final boolean isAccountSwitch) {
		DkPlatform.invokeActivity(act, getLoginIntent(act), new IDKSDKCallBack() {
			@Override
			public void onResponse(String response) {
				String _userSessionId = null;
				int _loginState = 0;
				
				try {
					JSONObject jsonObj = new JSONObject(response);
					_loginState = jsonObj.getInt("state_code");
					
					sUid = jsonObj.getString("user_id");
					_userSessionId = jsonObj.getString("user_sessionid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// If parsing fails, the state stays 0 and no branch matches, so the listener gets
				// no call; state codes other than these three are likewise passed over.
				if (1021 == _loginState) {
					//登录成功，向服务器获取访问令牌
					getAccessToken(act, getInfo(_userSessionId), listener, isAccountSwitch);
				} else if (1106 == _loginState) {
					listener.onFailed(1, "login cancel");
				} else if (1004 == _loginState) {
					if (isAccountSwitch) {
						// A switch login reports -2 and a plain one -1, the same split
						// getAccessToken uses for its own failures.
						listener.onFailed(-2, "login invalid, please try again");
					} else {
						listener.onFailed(-1, "login invalid, please try again");
					}
				}
			}
		});
	}
	
	/** Logging out also forgets the user id. */
	public static void setLogined(boolean value) {
		sIsLogined = value;
		if (!value) {
			sUid = null;
		}
	}
	
	public static boolean isLogined() {
		return sIsLogined;
	}
	
	public static String getUserID() {
		return sUid;
	}
	
	public static String getUApiKey() {
		return mUApiKey;
	}
	
	public static String getUApiSecret() {
		return mUApiSecret;
	}
	
    public static String getExchangeRatio() {
        return BaiduGameExchangeRatio;
    }
	
	public static String getSDKVersion() {
		return SDK_VERSION;
	}
	
	public static String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}
	
	public static boolean networkReachable(Context ctx) {
		// Returns false when there is no active network or when the query throws.
		boolean bRet = false;
		try {
	         ConnectivityManager conn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	         NetworkInfo netInfo = conn.getActiveNetworkInfo();
	         if (netInfo == null) {
	             bRet = false;
	         } else {
	             bRet = netInfo.isAvailable();
	         }
         } catch (Exception e) {
             Log.e("getActiveNetworkInfo",e.getMessage());
             e.printStackTrace();
		}
		return bRet;
	}
	
	private static void getAccessToken(final Context context, Hashtable<String, String> info, final ILoginCallback listener, final boolean isSwitchAccount) {
		UserWrapper.getAccessToken(context, info, new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// getString throws when status is missing, which lands in the catch below and
					// reports -1 or -2 with the exception message; any status other than ok
					// reports the same codes with the text status fail.
					if(json.getString("status").equals("ok")) {
						// Only here does a login become visible through isLogined; the code passed
						// on is 2 for an account switch and 0 otherwise, with the server's ext
						// field as extra.
						sIsLogined = true;
						String extra = json.optString("ext");
						if(extra == null) {
							extra = "";
						}
						if(isSwitchAccount) {
			                listener.onSuccessed(2, extra);
			            } else {
			                listener.onSuccessed(0, extra);
			            }
					}else {
						if(isSwitchAccount) {
			                listener.onFailed(-2, "status fail");
			            } else {
			                listener.onFailed(-1, "status fail");
			            }
					}
				} catch (JSONException e) {
					
					if(isSwitchAccount) {
		                listener.onFailed(-2, e.getMessage());
		            } else {
		                listener.onFailed(-1, e.getMessage());
		            }
				}
			}

			@Override
			public void onError() {
				// A transport error reports the same -1 or -2 split as a bad status.
				if(isSwitchAccount) {
	                listener.onFailed(-2, "getAccessToken onError");
	            } else {
	                listener.onFailed(-1, "getAccessToken onError");
	            }
				
			}});
	}
	
	/**
	 * Builds the request for UserWrapper.getAccessToken: ext1 is read from sUid, so callers set
	 * the user id first, and the session id goes in ext2.
	 */
	private static Hashtable<String, String> getInfo(String sessionid) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("server_url", mAuthLoginServer);
		info.put("channel", CHANNEL);
		info.put("uapi_key", mUApiKey);
		info.put("uapi_secret", mUApiSecret);
		info.put("ext1", sUid);
		info.put("ext2", sessionid);
		return info;
	}
	
	/**
	 * The intent targets the SDK's container activity; login2baidu hands it to invokeActivity,
	 * whose callback receives the login response.
	 */
	private static Intent getLoginIntent(Context context) {
        Bundle bundle = new Bundle();
        // 1001：登录功能
        bundle.putInt("function_code", 1001);
        Intent intent = new Intent(context, DKContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
}
