package com.elmetia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.elmetia.core.Config;
import com.elmetia.open.ElmeTia;
import com.elmetia.server.SdkServer;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The game's side for the SDK's tests: the server stand-in, and the SDK started on an activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected SdkServer server;
	protected Activity game;

	@Before
	public void startSdk() throws Exception {
		server = SdkServer.start();
		// Set before ElmeTia.start, so every request the SDK makes from start goes to this server.
		Config.serverUrl = server.url();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before start; the tracking URLs and request parameters expect the device id
		// "device-1".
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		ElmeTia.start(game);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, its clock advancing, until the condition holds, for up to ten seconds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is wall time, because the loads run off the main thread and do not follow
		// the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Each pass moves the looper's clock 10 ms, so delayed tasks posted by the SDK run as
			// well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		// The condition is checked once more, so one that turns true at the deadline still passes.
		assertTrue("timed out", condition.call());
	}

	/** A request's result, as its listener heard it. */
	public static class Reply extends KTNetRequestAdapter {
		public boolean done;
		public boolean success;
		public Object successObject;
		public Object failureObject;

		@Override
		public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object failureObject) {
			this.done = true;
			this.success = success;
			this.successObject = successObject;
			this.failureObject = failureObject;
		}

		/**
		 * Blocks until the listener has fired, then returns this reply for reading.
		 */
		public Reply await() throws Exception {
			SdkTestBase.await(() -> done);
			return this;
		}
	}
}
