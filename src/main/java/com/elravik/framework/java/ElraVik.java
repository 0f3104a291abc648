/*
 * init loads the settings, then builds the user and pay plugins whose class names sit under
 * userPlugin and iapPlugin, and registers them with ElraVikUser and AnySDKIAP. The order matters
 * because createPlugin reads those names from the table that loadDeveloperInfo fills.
 */
package com.elravik.framework.java;

import android.app.Activity;
import android.content.Context;

import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.InterfaceUser;
import com.elravik.framework.Wrapper;

/**
 * The framework's start: reads the packaged settings and creates the channel's plugins that they
 * name, through their Context constructor.
 */
public class ElraVik {
	private static ElraVik sInstance = null;

	public static ElraVik getInstance() {
		if (sInstance == null) {
			sInstance = new ElraVik();
		}
		return sInstance;
	}

	public void init(Activity activity) {
		Wrapper.loadDeveloperInfo(activity);
		ElraVikUser.getInstance().setPlugin((InterfaceUser) createPlugin(activity, "userPlugin"));
		AnySDKIAP.getInstance().addPlugin((InterfaceIAP) createPlugin(activity, "iapPlugin"));
	}

	public String getChannelId() {
		return Wrapper.getDeveloperInfo().get("channelId");
	}

	private static Object createPlugin(Context context, String key) {
		String name = Wrapper.getDeveloperInfo().get(key);
		try {
			// A missing key, unknown class, absent Context constructor or throwing constructor all
			// surface as IllegalStateException naming the key and value. A class of the wrong type
			// fails at the caller's cast instead.
			return Class.forName(name).getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			throw new IllegalStateException("can't create the plugin " + key + " = " + name, e);
		}
	}
}
