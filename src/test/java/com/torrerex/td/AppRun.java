package com.torrerex.td;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android does and runs its main thread, for the tests and the start example.
 */
class AppRun {

	/** Launches Towerdefence and lets the framework's start, the SDK's init among it, run. */
	static Towerdefence start() {
		// setup() runs create, start, postCreate, resume and visible, as Android would.
		Towerdefence activity = Robolectric.buildActivity(Towerdefence.class).setup().get();
		// Runs what the start posted to the main looper, such as the plugin results.
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread, its delayed work too, until done holds; fails after 10 s. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 200 rounds give 20 s of looper time and 10 s of real sleep, letting worker threads such
		// as the HTTP one finish.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		if (!done.getAsBoolean()) {
			fail("timed out");
		}
	}

	/** What the Lua function got first, once it got something. */
	static String waitForLua(int luaFunctionId) throws InterruptedException {
		idleUntil(() -> !Cocos2dxLuaJavaBridge.getCalls(luaFunctionId).isEmpty());
		// Only the first call; any later ones stay in getCalls.
		return Cocos2dxLuaJavaBridge.getCalls(luaFunctionId).get(0);
	}
}
