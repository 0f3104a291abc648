package com.elravik.framework.java;

import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.PluginWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's side of the channel's pay plugins. One payment runs at a time: a second one while
 * one is under way is refused with code 5 until resetPayState.
 */
public class AnySDKIAP {
	private static AnySDKIAP sInstance = null;
	/**
	 * Keyed by getPluginId; a plugin whose id is already present replaces the earlier one but
	 * keeps its position.
	 */
	private final Map<String, InterfaceIAP> mPlugins = new LinkedHashMap<String, InterfaceIAP>();
	private ElraVikListener mListener = null;
	private boolean mPaying = false;

	public static AnySDKIAP getInstance() {
		if (sInstance == null) {
			sInstance = new AnySDKIAP();
		}
		return sInstance;
	}

	public void addPlugin(InterfaceIAP plugin) {
		mPlugins.put(plugin.getPluginId(), plugin);
	}

	/** A payment under way keeps its listener until resetPayState. */
	public void setListener(ElraVikListener listener) {
		if (!mPaying) {
			mListener = listener;
		}
	}

	public ArrayList<String> getPluginId() {
		return new ArrayList<String>(mPlugins.keySet());
	}

	public void payForProduct(String pluginId, Map<String, String> info) {
		if (mPaying) {
			// Code 5 goes to the current listener, which belongs to the payment under way.
			onPayResult(5, "a payment is under way");
			return;
		}
		// Set before the plugin call; only resetPayState clears it, never a result.
		mPaying = true;
		// pluginId must be a key given to addPlugin.
		mPlugins.get(pluginId).payForProduct(info);
	}

	public String getOrderId(String pluginId) {
		return mPlugins.get(pluginId).getOrderId();
	}

	public void resetPayState() {
		mPaying = false;
	}

	/**
	 * A pay plugin's result, handed to the listener on the main thread.
	 */
	public void onPayResult(final int code, final String msg) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Checked when the post runs, so whichever listener is set by then gets the
				// result.
				if (mListener != null) {
					mListener.onCallBack(code, msg);
				}
			}
		});
	}
}
