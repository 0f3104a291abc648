/*
 * Checks that when the settings lack uApiSecret, the SDK start fails, the user sees the
 * init_failed toast, and login still answers Lua with UID 0.
 */
package com.torrerex.td;

import static org.junit.Assert.assertEquals;

import com.elravik.framework.Wrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SDK's init runs once a process, so its failure has a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {

	@Test
	public void missingKeyFailsTheInitAndLoginAnswersUidZero() throws Exception {
		// Only created, so the key is removed before idle lets the main thread run the start work
		// queued by onCreate.
		Robolectric.buildActivity(Towerdefence.class).create();
		Wrapper.getDeveloperInfo().remove("uApiSecret");
		AppRun.idle();

		Login.initLogin(11);
		JSONObject answer = new JSONObject(AppRun.waitForLua(11));

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.init_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, answer.getInt("UID"));
	}
}
