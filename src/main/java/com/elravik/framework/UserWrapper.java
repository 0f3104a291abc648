/*
 * Takes results out of a user plugin along two paths. onActionResult posts a code and message to
 * ElraVikUser's listener on the main thread. getAccessToken does a blocking form POST on a new
 * thread, then posts the outcome back to the main thread.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.elravik.framework.java.ElraVikUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * Hands a user plugin's results to the game and fetches the login token for it.
 */
public class UserWrapper {
	private static final String LOG_TAG = "UserWrapper";

	public static void onActionResult(InterfaceUser obj, final int code, final String msg) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ElraVikUser.getInstance().onActionResult(code, msg);
			}
		});
	}

	/**
	 * Posts every field of info but server_url, form-encoded, to server_url off the main thread;
	 * the body goes to onResponse and any failure to onError, both on the main thread.
	 */
	public static void getAccessToken(Context context, final Hashtable<String, String> info, final SdkHttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> field : info.entrySet()) {
						// server_url only picks the target, so it is kept out of the form. Every
						// other entry becomes key=value, both URL-encoded, joined by & in the
						// Hashtable's iteration order. For example, {uid=7, a b=1} gives
						// uid=7&a+b=1 or a+b=1&uid=7.
						if (!field.getKey().equals("server_url")) {
							form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
									.append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
						}
					}
					// A missing server_url makes new URL throw MalformedURLException, which is an
					// IOException, so it also ends in onError.
					HttpURLConnection conn = (HttpURLConnection) new URL(info.get("server_url")).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuilder response = new StringBuilder();
					// readLine drops line breaks, so a multi-line body reaches the listener as one
					// joined line.
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						response.append(line);
					}
					reader.close();
					body = response.toString();
				} catch (IOException e) {
					// Only IOException is caught, and body stays null, which the posted step turns
					// into onError. An HTTP status of 400 or more makes getInputStream throw, so
					// it takes this path too.
					Log.e(LOG_TAG, "getAccessToken failed", e);
				}
				// A final copy, so the inner Runnable can capture it.
				final String result = body;
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							listener.onError();
						} else {
							listener.onResponse(result);
						}
					}
				});
			}
		}).start();
	}
}
