/*
 * Static helpers with no shared state: an MD5 hex digest, plus readers for the device brand, OS
 * version, model, active network type, operator name and screen size in pixels.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The game's device helper: MD5 and the device fields sent to Lua with a login.
 */
public class Function {

	public static String MD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each byte is masked to 0..255 and written as two lowercase hex digits, so the result
			// is always 32 characters. For example, byte -1 becomes 255 and prints as ff.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch turns a checked exception that
			// should not occur into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public static String getPhoneBrand() {
		return Build.BRAND;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * Gives NONE when there is no active network, otherwise the type name, such as the WIFI that
	 * LoginTest sets.
	 */
	public static String getNetwrokType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "NONE" : info.getTypeName();
	}

	public static String getServiceProvider(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
	}

	public static int getPhoneWidth(WindowManager windowManager) {
		return getDisplayMetrics(windowManager).widthPixels;
	}

	public static int getPhoneHeight(WindowManager windowManager) {
		return getDisplayMetrics(windowManager).heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics fills the given object in place with the default display's size.
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
