package com.alvivel.camera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Helpers that the Robolectric tests share. */
public final class AppTests {
	private AppTests() {
	}

	/** Runs the main looper's due tasks until the condition holds: 500 tries, 20 ms apart, then fails "timed out". */
	public static void await(Callable<Boolean> condition) throws Exception {
		await(condition, 500, null);
	}

	/** As {@link #await(Callable)}, in the given tries, each moving the main looper's clock on by advance (null: not at all). */
	public static void await(Callable<Boolean> condition, int tries, Duration advance) throws Exception {
		for (int i = 0; i < tries; i++) {
			if (advance == null) {
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(advance);
			}
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The app's singletons outlive a test in Robolectric: drops each class's static instance, so that it is made anew for this test's app. */
	public static void freshSingletons(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
