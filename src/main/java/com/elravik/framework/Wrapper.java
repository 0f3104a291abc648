/*
 * Reads the developer_info.properties asset into a string table that getDeveloperInfo hands out.
 * loadDeveloperInfo must run first, as ElraVik.init does, or the table stays empty.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Holds the channel's developer info, read from the settings packaged in the app's assets.
 */
public class Wrapper {
	private static final String SETTINGS = "developer_info.properties";
	private static Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();

	public static void loadDeveloperInfo(Context context) {
		Properties settings = new Properties();
		try {
			InputStream in = context.getAssets().open(SETTINGS);
			settings.load(in);
			in.close();
		} catch (IOException e) {
			// A missing or unreadable asset is only logged, and the table then holds whatever was
			// loaded, possibly nothing.
			Log.e("Wrapper", "can't read " + SETTINGS, e);
		}
		Hashtable<String, String> info = new Hashtable<String, String>();
		for (String key : settings.stringPropertyNames()) {
			info.put(key, settings.getProperty(key));
		}
		// The table is replaced whole, so a reload drops keys that are no longer in the file.
		sDeveloperInfo = info;
	}

	/**
	 * Returns the live table itself, so a caller's removal changes what later reads see.
	 */
	public static Hashtable<String, String> getDeveloperInfo() {
		return sDeveloperInfo;
	}
}
