// Stand-in for the Baidu game SDK (a sign-in and billing service, not available here). Its screens
// are not shown: what the user does on the sign-in screen is chosen by the run beforehand
// (setSignInAnswer, cancelled until then), and the pay screen answers unpaid unless a test's own
// call to setPayAnswer says otherwise. Answers come on the main thread, as from a closed screen.
package com.duoku.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.duoku.platform.ui.DKContainerActivity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DkPlatform {
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_CANCELLED = 2;
	public static final int PAY_FAILED = 3;
	private static DkPlatformSettings sSettings = null;
	private static int sSignInState = 1106;
	private static String sSignInUserId = "";
	private static int sPayAnswer = PAY_FAILED;
	private static String sUserId = null;
	private static boolean sDestroyed = false;
	private static IDKSDKCallBack sSuspendWindowCallBack = null;

	public static void init(Activity activity, DkPlatformSettings settings) {
		sSettings = settings;
		sDestroyed = false;
	}

	public static DkPlatformSettings getSettings() {
		return sSettings;
	}

	/** What the user does on the next sign-in screens: 1021 signed in as userId, 1106 cancel, 1004 rejected. */
	public static void setSignInAnswer(int stateCode, String userId) {
		sSignInState = stateCode;
		sSignInUserId = userId;
	}

	public static void invokeActivity(Context context, Intent intent, IDKSDKCallBack callBack) {
		context.startActivity(intent);
		if (sSignInState == 1021) {
			sUserId = sSignInUserId;
		}
		answer(callBack, account(sSignInState, sSignInUserId));
	}

	public static void setPayAnswer(int stateCode) {
		sPayAnswer = stateCode;
	}

	public static void pay(Activity activity, int price, String productName, int exchangeRatio, String orderId,
			IDKSDKCallBack callBack) {
		activity.startActivity(new Intent(activity, DKContainerActivity.class));
		JSONObject answer = new JSONObject();
		try {
			answer.put("state_code", price > 0 && productName != null && exchangeRatio > 0 ? sPayAnswer : PAY_FAILED);
			answer.put("order_id", orderId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer(callBack, answer.toString());
	}

	/** The account signed in now, null when none is. */
	public static String getUserId() {
		return sUserId;
	}

	public static void doDKUserLogout() {
		sUserId = null;
	}

	public static void destroy(Context context) {
		sDestroyed = true;
	}

	public static boolean isDestroyed() {
		return sDestroyed;
	}

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
		sSuspendWindowCallBack = callBack;
	}

	/** The user switches to another account from the floating window. */
	public static void switchAccount(String userId) {
		sUserId = userId;
		sSuspendWindowCallBack.onResponse(account(1021, userId));
	}

	private static String account(int stateCode, String userId) {
		JSONObject account = new JSONObject();
		try {
			account.put("state_code", stateCode);
			account.put("user_id", stateCode == 1021 ? userId : "");
			account.put("user_sessionid", stateCode == 1021 ? UUID.randomUUID().toString() : "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return account.toString();
	}

	private static void answer(final IDKSDKCallBack callBack, final String response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onResponse(response);
			}
		});
	}
}
