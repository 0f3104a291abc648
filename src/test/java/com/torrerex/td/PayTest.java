/*
 * Pays through Pay.initPay with the SDK's pay answer scripted by DkPlatform.setPayAnswer, then
 * checks what the Lua function gets. A paid order yields its order id and is saved to a file.
 * Failed, cancelled and offline payments yield -1, -2 and -3, the negated plugin codes 1, 2 and 3.
 */
package com.torrerex.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.duoku.platform.DkPlatform;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private Towerdefence activity;

	@Before
	public void start() {
		activity = AppRun.start();
	}

	private void pay(int luaFunctionId) {
		// Every call passes the same arguments, and only the Lua function id changes.
		Pay.initPay("role", "r1", "0", "u1", 3, 10, 1, 6, 60, 60, luaFunctionId);
	}

	@Test
	public void paidOrdersAreSavedAndSentToLua() throws Exception {
		DkPlatform.setPayAnswer(DkPlatform.PAY_SUCCESS);
		pay(51);
		String first = AppRun.waitForLua(51);
		pay(52);
		String second = AppRun.waitForLua(52);

		// Matches the 32-hex-digit order id that IAPBDGame makes.
		assertTrue(first, first.matches("[0-9a-f]{32}"));
		assertTrue(Cocos2dxLuaJavaBridge.isReleased(51));
		// Function.MD5("recharge|3|u1")
		File orders = new File(activity.getFilesDir(), "27823f88dd28109d6294b0d0a9d96c47");
		// A JSON array that grows by one order per paid call, oldest first.
		JSONArray saved = new JSONArray(new String(Files.readAllBytes(orders.toPath()), "UTF-8"));
		assertEquals(2, saved.length());
		assertEquals(first, saved.getJSONObject(0).getString("order_id"));
		assertEquals(second, saved.getJSONObject(1).getString("order_id"));
		assertEquals(60, saved.getJSONObject(1).getInt("real_ingot"));
	}

	@Test
	public void unpaidOfflineAndSecondPaymentsAnswerAsPayMeans() throws Exception {
		DkPlatform.setPayAnswer(DkPlatform.PAY_FAILED);
		pay(61);
		assertEquals("-1", AppRun.waitForLua(61));
		DkPlatform.setPayAnswer(DkPlatform.PAY_CANCELLED);
		pay(62);
		assertEquals("-2", AppRun.waitForLua(62));

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, IAPBDGame answers code 3 before DkPlatform.pay is called.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		pay(63);
		assertEquals("-3", AppRun.waitForLua(63));
		// Restored so the next payments reach the SDK.
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// The second is refused unanswered; the first's result still reaches the first.
		pay(64);
		// Issued before the main thread runs, while 64's answer is still queued, so AnySDKIAP sees
		// a payment under way.
		pay(65);
		assertEquals("-2", AppRun.waitForLua(64));
		AppRun.idle();
		assertTrue(Cocos2dxLuaJavaBridge.getCalls(65).isEmpty());
	}
}
