/*
 * Checks the start path. Creating and resuming Towerdefence loads the settings, starts DkPlatform
 * with the app id and key from them, and reports code 0 to ElraVikUser's listener. Pause and
 * resume of the activity reach DKGameSDK's counters. Also checks which functions the user plugin
 * says it supports.
 */
package com.torrerex.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.duoku.game.DKGameSDK;
import com.duoku.platform.DkPlatform;
import com.elravik.framework.UserBDGame;
import com.elravik.framework.Wrapper;
import com.elravik.framework.java.ElraVikUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startInitsTheSdkWithTheSettingsAndHandsOnPauseAndResume() {
		List<Integer> codes = new ArrayList<Integer>();
		ActivityController<Towerdefence> controller = Robolectric.buildActivity(Towerdefence.class).create();
		// Set after create but before idle, so the start result posted to the main thread still
		// reaches it.
		ElraVikUser.getInstance().setListener((code, msg) -> codes.add(code));
		controller.start().resume();
		AppRun.idle();

		assertEquals(List.of(0), codes);
		assertEquals("110000", Wrapper.getDeveloperInfo().get("channelId"));
		assertEquals(Wrapper.getDeveloperInfo().get("BaiduGameAppId"), DkPlatform.getSettings().getAppid());
		assertEquals(Wrapper.getDeveloperInfo().get("BaiduGameAppKey"), DkPlatform.getSettings().getAppkey());

		// The counters are static and can grow across tests, so only the change is compared.
		int pauses = DKGameSDK.getPauses();
		int resumes = DKGameSDK.getResumes();
		controller.pause();
		assertEquals(pauses + 1, DKGameSDK.getPauses());
		controller.resume();
		assertEquals(resumes + 1, DKGameSDK.getResumes());
	}

	@Test
	public void pluginSupportsLogoutAndDestroyOnly() {
		// AppRun.start already ran ElraVik.init, and this second plugin is built only to be
		// queried.
		UserBDGame plugin = new UserBDGame(AppRun.start());

		assertTrue(plugin.isSupportFunction("logout"));
		assertTrue(plugin.isSupportFunction("destroy"));
		assertFalse(plugin.isSupportFunction("showToolBar"));
	}
}
