/*
 * Runs the login flow end to end. Each test starts the app and a token server at the settings'
 * oauthLoginServer address, scripts the sign-in screen's answer, calls Login.initLogin and reads
 * what the given Lua function gets. State codes: 1021 signed in, 1106 cancelled, 1004 rejected.
 * Each call uses its own Lua function id, so one answer can't end another's wait.
 */
package com.torrerex.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;

import com.duoku.platform.DkPlatform;
import com.elravik.framework.BDGameWrapper;
import com.elravik.framework.Wrapper;
import com.elravik.framework.java.ElraVikUser;
import com.torrerex.server.LoginTokenServer;

import java.time.Duration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Towerdefence activity;
	private LoginTokenServer server;

	@Before
	public void start() throws Exception {
		activity = AppRun.start();
		// Started after the app has loaded the settings. The tests read the token it issued for a
		// user through getToken.
		server = new LoginTokenServer(Wrapper.getDeveloperInfo().get("oauthLoginServer"));
	}

	@After
	public void stop() {
		// Runs after every test, including the one that already stopped the server partway
		// through.
		server.stop();
	}

	/**
	 * The answer is set before initLogin so the sign-in screen it opens uses it. The method then
	 * waits for the Lua function's first call.
	 */
	private String login(int stateCode, String userId, int luaFunctionId) throws Exception {
		DkPlatform.setSignInAnswer(stateCode, userId);
		Login.initLogin(luaFunctionId);
		return AppRun.waitForLua(luaFunctionId);
	}

	@Test
	public void signedInAccountReachesLuaOnce() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network whose type name is set to WIFI, so the NETWORK field has a
		// known value.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(connectivity).setActiveNetworkInfo(wifi);

		JSONObject answer = new JSONObject(login(1021, "10086", 21));
		// One more second of main-thread time, so a late second answer would show in the count
		// below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(1, Cocos2dxLuaJavaBridge.getCalls(21).size());
		// The Lua function is released after its single call.
		assertTrue(Cocos2dxLuaJavaBridge.isReleased(21));
		assertEquals("110000", answer.getString("CHANNEL"));
		assertEquals("10086", answer.getString("UID"));
		assertEquals(server.getToken("10086"), answer.getString("EXT"));
		assertEquals("WIFI", answer.getString("NETWORK"));
		for (String field : new String[] { "BRAND", "VERSION", "MODEL", "SP", "WIDTH", "HEIGHT" }) {
			assertTrue(field, answer.has(field));
		}
		assertTrue(BDGameWrapper.isLogined());
	}

	@Test
	public void cancelAnswersUidZeroAndRefusalsAskLuaToRelogin() throws Exception {
		// A cancel still answers Lua, with UID 0, and triggers no relogin.
		assertEquals(0, new JSONObject(login(1106, "", 31)).getInt("UID"));

		Towerdefence.relogin_func_id = 30;
		assertRelogin(1004, "10086", 32);
		// The token server refuses a sign-in without a user id, and can't be reached once stopped.
		assertRelogin(1021, "", 33);
		server.stop();
		assertRelogin(1021, "10086", 34);
	}

	/** Lua's relogin function gets "relogin", the app is launched anew, and the login goes unanswered. */
	private void assertRelogin(int stateCode, String userId, int luaFunctionId) throws Exception {
		// Earlier relogin calls are counted, so only the new one is checked.
		int count = Cocos2dxLuaJavaBridge.getCalls(30).size();
		DkPlatform.setSignInAnswer(stateCode, userId);
		Login.initLogin(luaFunctionId);
		AppRun.idleUntil(() -> Cocos2dxLuaJavaBridge.getCalls(30).size() == count + 1);
		assertEquals("relogin", Cocos2dxLuaJavaBridge.getCalls(30).get(count));
		// The app's own activity is started again.
		assertEquals(Towerdefence.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(Cocos2dxLuaJavaBridge.getCalls(luaFunctionId).isEmpty());
	}

	@Test
	public void logoutSwitchAndDestroyReachTheSdk() throws Exception {
		login(1021, "10086", 41);
		Towerdefence.relogin_func_id = 40;

		// With no params, callFunction looks up a public no-argument method named logout on the
		// plugin.
		ElraVikUser.getInstance().callFunction("logout");
		AppRun.idle();
		assertFalse(BDGameWrapper.isLogined());
		assertNull(DkPlatform.getUserId());
		assertNull(ElraVikUser.getInstance().getUserID());
		// Logout alone sends "relogin" exactly once.
		assertEquals(List.of("relogin"), Cocos2dxLuaJavaBridge.getCalls(40));

		// The account switched to in the floating window gets its token before Lua is told.
		DkPlatform.switchAccount("20000");
		AppRun.idleUntil(() -> Cocos2dxLuaJavaBridge.getCalls(40).size() == 2);
		assertEquals("relogin", Cocos2dxLuaJavaBridge.getCalls(40).get(1));
		assertEquals("20000", ElraVikUser.getInstance().getUserID());
		assertTrue(BDGameWrapper.isLogined());

		// It is called although isSupportFunction reports it unsupported, and destroy must still
		// reach the SDK after it.
		ElraVikUser.getInstance().callFunction("showToolBar");
		ElraVikUser.getInstance().callFunction("destroy");
		AppRun.idle();
		assertTrue(DkPlatform.isDestroyed());
	}
}
