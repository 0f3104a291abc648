package com.torrerex.td;

import com.duoku.platform.DkPlatform;
import com.elravik.framework.Wrapper;
import com.torrerex.server.LoginTokenServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): Android, here Robolectric, launches the app, and this plays the
 * Lua scripts' part. The Lua bridge stand-in prints what the Lua side receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() throws Exception {
		AppRun.start();
		LoginTokenServer server = new LoginTokenServer(Wrapper.getDeveloperInfo().get("oauthLoginServer"));
		// On the SDK's sign-in screen the user signs in as account 10086.
		DkPlatform.setSignInAnswer(1021, "10086");
		// Lua's relogin function is 1; the login answers function 2 and the payment function 3.
		Towerdefence.relogin_func_id = 1;
		Login.initLogin(2);
		AppRun.waitForLua(2);
		// The SDK's pay screen answers unpaid here: Lua gets "-1".
		Pay.initPay("role", "r1", "0", "10086", 1, 10, 1, 6, 60, 60, 3);
		AppRun.waitForLua(3);
		server.stop();
	}
}
