/*
 * Connects the Lua game scripts to the user plugin for login, logout, account switching and exit.
 * initLogin installs a listener on the user plugin and then starts login. The listener turns each
 * status code into a toast and, for login outcomes, a report to Lua. Success and failure both
 * start from the device and channel profile built by getLoginInfo, add a UID (the plugin user id,
 * or 0), and pass the JSON to loginCallback. loginCallback calls, after 500 ms, the Lua function
 * whose handle was given to initLogin, then releases that handle. Relogin and account-switch paths
 * instead call the Lua function held in Towerdefence.relogin_func_id, which is never released
 * here.
 */
package com.torrerex.td;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.elravik.framework.java.ElraVik;
import com.elravik.framework.java.ElraVikAnalytics;
import com.elravik.framework.java.ElraVikListener;
import com.elravik.framework.java.ElraVikParam;
import com.elravik.framework.java.ElraVikUser;
import com.elravik.framework.java.ToolBarPlaceEnum;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Function;
import org.json.JSONException;
import org.json.JSONObject;

public class Login {
	
	/**
	 * The reported JSON keeps every profile field and adds UID from the user plugin and EXT, which
	 * is the info string the listener received with status 2.
	 */
	private static void successCallback(final int callback, String loginExt) {
		JSONObject jobj = getLoginInfo();
		
		try {
			jobj.put("UID", ElraVikUser.getInstance().getUserID());
			jobj.put("EXT", loginExt );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("login success", jobj.toString());
		
		loginCallback (callback, jobj.toString());
		
		// loginCallback only schedules the Lua call, so this toolbar request runs before Lua
		// receives the login result.
		if (ElraVik.getInstance().getChannelId().equals("000255")) {
			ElraVikParam param = new ElraVikParam(ToolBarPlaceEnum.kToolBarTopLeft.getPlace());
			ElraVikUser.getInstance().callFunction("showToolBar", param);
		}
	}

	/**
	 * Failure sends the same profile fields with UID 0, so Lua reads success or failure from the
	 * UID alone.
	 */
	private static void failureCallback(final int callback) {
		JSONObject jobj = getLoginInfo();
		
		try {
			jobj.put("UID", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("login failure", jobj.toString());
		
		loginCallback(callback, jobj.toString());
	}
	
	/**
	 * A failed put is only logged, so the returned object may be missing the fields after the one
	 * that failed.
	 */
	private static JSONObject  getLoginInfo() {
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put ("CHANNEL", ElraVik.getInstance().getChannelId());
			jobj.put ("BRAND", Function.getPhoneBrand());		
			jobj.put ("VERSION", Function.getOsVersion());			
			jobj.put ("MODEL", Function.getPhoneModel());			
			jobj.put ("NETWORK", Function.getNetwrokType(Towerdefence.getActivity()));				
			jobj.put ("SP", Function.getServiceProvider(Towerdefence.getActivity()));
			jobj.put ("WIDTH", Function.getPhoneWidth (Towerdefence.getActivity().getWindowManager()));				
			jobj.put ("HEIGHT", Function.getPhoneHeight (Towerdefence.getActivity().getWindowManager()));
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		return jobj;
	}
	
	private static void loginCallback(final int callback, final String info) {
		// A Handler created without a Looper argument binds to the calling thread's Looper, so the
		// 500 ms delay runs on that thread.
		Handler handler = new Handler();
		handler.postDelayed( new Runnable() {
			@Override
			public void run() {
				Towerdefence.runLoginOver(new Runnable() {

					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, info);
						// The handle is released right after its single call and must not be
						// called again.
						Cocos2dxLuaJavaBridge
								.releaseLuaFunction(callback);
					}

				});
			}
		}, 500);
	
	}
	
	/**
	 * The listener is set before login() so the statuses produced by this login reach it;
	 * loginCallback is the Lua handle every login outcome is reported to.
	 */
	public static void initLogin(final int loginCallback) {
		
		ElraVikUser userPlugin = ElraVikUser.getInstance();
        userPlugin.setListener(new ElraVikListener(){

			@Override
			public void onCallBack(int code, String info) {
				Log.d("cocos2d-x", "login status = " + code);

				switch (code) {
				case 1: // init failed
					Toast.makeText(Towerdefence.getActivity(), R.string.init_failed, Toast.LENGTH_SHORT).show();
					failureCallback(loginCallback);
					break;
				case 2: // login succeeded
					Toast.makeText(Towerdefence.getActivity(), R.string.login_succ, Toast.LENGTH_SHORT).show();				
					successCallback(loginCallback, info);
					break;
				case 3: // login timed out
					Toast.makeText(Towerdefence.getActivity(), R.string.login_timeout, Toast.LENGTH_SHORT).show();
					ElraVikAnalytics.getInstance().logError("login","fail");
					failureCallback(loginCallback);
					break;
				case 4:
				case 5: // login failed
					Toast.makeText(Towerdefence.getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();
					// For channel 110000 a failed login triggers the Lua relogin function and
					// relaunches the app's launch intent with CLEAR_TOP, and the loginCallback
					// handle gets no answer in this branch.
					if (ElraVik.getInstance().getChannelId().equals("110000")) {
						Toast.makeText(Towerdefence.getActivity(), "切换账号中..", Toast.LENGTH_SHORT).show();
						// Unlike loginCallback, this Lua call is made at once from the listener,
						// with no delay.
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Towerdefence.relogin_func_id, "relogin");
						final Intent intent = MyApplication.getAppContext().getPackageManager()
								.getLaunchIntentForPackage(MyApplication.getAppContext().getPackageName());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Towerdefence.td_activity.startActivity(intent);
					}else{
						failureCallback(loginCallback);
						ElraVikAnalytics.getInstance().logError("login","fail");
					}					
					break;
				case 6: // login cancelled
					Toast.makeText(Towerdefence.getActivity(), R.string.login_cancel, Toast.LENGTH_SHORT).show();
					ElraVikAnalytics.getInstance().logError("login","fail");
					failureCallback(loginCallback);
					break;
				case 7: // logout succeeded
					Toast.makeText(Towerdefence.getActivity(), "登出成功", Toast.LENGTH_SHORT).show();
					// Only these three channel ids go back to the Lua relogin function after a
					// logout; for the others only the toast is shown.
					if (ElraVik.getInstance().getChannelId().equals("000020")||
							ElraVik.getInstance().getChannelId().equals("000005")||
							ElraVik.getInstance().getChannelId().equals("110000")) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Towerdefence.relogin_func_id, "relogin");
					}
					break;
				case 8: // logout failed
					Toast.makeText(Towerdefence.getActivity(), "登出失败", Toast.LENGTH_SHORT).show();
					break;
				case 12: // exit
					Towerdefence.td_activity.finish();
				    // Killing its own process ends the app, so the System.exit and break after it
				    // normally do not run.
				    android.os.Process.killProcess(android.os.Process.myPid()); 
					System.exit(0);
					
					break;
				case 15: // account switched
					Toast.makeText(Towerdefence.getActivity(), "切换账号中..", Toast.LENGTH_SHORT).show();
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Towerdefence.relogin_func_id, "relogin");
					break;
				case 16: // account switch failed
					Toast.makeText(Towerdefence.getActivity(), "切换账号失败", Toast.LENGTH_SHORT).show();
					break;
				// Codes not listed here, such as 9, are ignored without a toast or Lua call.
				default:
					break;
				}
			}
        	
        });
		userPlugin.login();

	}
}
