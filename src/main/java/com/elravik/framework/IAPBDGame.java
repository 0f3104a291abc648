/*
 * Starts a channel payment on the main thread. When the network is reachable, it makes a fresh
 * order id and passes price, name and exchange ratio to DkPlatform.pay. It then turns the JSON
 * answer's state_code into a result code for AnySDKIAP. getOrderId returns the last order id until
 * the next payment replaces it.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.IDKSDKCallBack;
import com.elravik.framework.java.AnySDKIAP;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay plugin for the Baidu game channel; it pays through the SDK and maps the SDK's answer to
 * AnySDKIAP pay codes: 0 paid, 1 failed, 2 cancelled, 3 no network.
 */
public class IAPBDGame implements InterfaceIAP {
    /**
     * Both fields are static, so every instance shares the activity and the last order id, and the
     * newest constructor call sets the activity.
     */
    private static Activity mActivity = null;
    private static String mOrderId = null;

    public IAPBDGame(Context context) {
    	mActivity = (Activity) context;
    }

	@Override
	public void payForProduct(final Map<String, String> info) {
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (!BDGameWrapper.networkReachable(mActivity)) {
					AnySDKIAP.getInstance().onPayResult(3, "network not reachable");
					return;
				}
				// A random UUID without its four dashes gives 32 lowercase hex characters. It is
				// set before pay is called, so getOrderId already returns it while the pay screen
				// is open.
				mOrderId = UUID.randomUUID().toString().replace("-", "");
				// A missing or non-numeric Product_Price or exchange ratio makes Integer.parseInt
				// throw NumberFormatException inside this main-thread Runnable.
				DkPlatform.pay(mActivity, Integer.parseInt(info.get("Product_Price")), info.get("Product_Name"),
						Integer.parseInt(BDGameWrapper.getExchangeRatio()), mOrderId, new IDKSDKCallBack() {

					@Override
					public void onResponse(String response) {
						// Failed is the default, so an answer that isn't JSON or lacks state_code
						// ends as code 1.
						int stateCode = DkPlatform.PAY_FAILED;
						try {
							stateCode = new JSONObject(response).getInt("state_code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (stateCode == DkPlatform.PAY_SUCCESS) {
							AnySDKIAP.getInstance().onPayResult(0, "pay success");
						} else if (stateCode == DkPlatform.PAY_CANCELLED) {
							AnySDKIAP.getInstance().onPayResult(2, "pay cancel");
						} else {
							AnySDKIAP.getInstance().onPayResult(1, "pay fail");
						}
					}
				});
			}
		});
	}

	@Override
	public String getOrderId() {
		return mOrderId;
	}

	@Override
	public String getPluginId() {
		return BDGameWrapper.getPluginId();
	}
}
