/*
 * Acts as the game on a plain Robolectric activity and prints what the plug-ins and the SDK do,
 * all within one test method. The run goes in order through the app launcher's intents, the video
 * capture plug-in and its callbacks, and an SDK started against a local SdkServer that serves one
 * install ad. It then covers an ad request, the inbox rows and the deletion of one row, and
 * finally dismissing the window. The `unity` field is set first and read by printStarted. idle and
 * waitFor pump the main looper so that work posted there gets to run.
 */
package com.elmetia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.Config;
import com.elmetia.core.GlobalState;
import com.elmetia.core.ListAdapterWrapper;
import com.elmetia.model.MessageInfo;
import com.elmetia.open.ElmeTia;
import com.elmetia.open.KTError;
import com.elmetia.promotion.KTPromoteManager;
import com.elmetia.promotion.KTPromotePosition;
import com.elmetia.promotion.KTPromoteUnit;
import com.elmetia.promotion.ad.request.AdRequester;
import com.elmetia.promotion.ad.response.AdResponse;
import com.elmetia.sdk.R;
import com.elmetia.server.SdkServer;
import com.example.john.videocapture.MainActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.games.Games;

import com.lannevel.applauncher.AppLaunch;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.KTNotification;
import com.lanvotec.notification.KTNotificationCenter;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: plays the game's (Unity's) part on the Android host here, Robolectric, and prints
 * what the plug-ins and the SDK do. Started by the README's command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * The activity that plays the game's part; run sets it first, and printStarted reads it, so
	 * printStarted must not be called before that.
	 */
	private Activity unity;

	/** Prints the intents started on Unity's activity since the last call, oldest first. */
	private void printStarted() {
		// Each getNextStartedActivity call removes one intent, newest first, so addFirst restores
		// start order: intents A, B, C come out as C, B, A and are printed as A, B, C.
		LinkedList<String> started = new LinkedList<String>();
		// Intents are used up as they are read, so the next call prints only intents started after
		// this one.
		for (Intent intent; (intent = shadowOf(unity).getNextStartedActivity()) != null; ) {
			started.addFirst("started " + intent.toUri(0));
		}
		for (String line : started) {
			System.out.println(line);
		}
	}

	@Test
	public void run() throws Exception {
		// a plain activity stands for Unity's player
		unity = Robolectric.buildActivity(Activity.class).setup().get();

		System.out.println("-- AppLauncher");
		AppLaunch.LaunchDialPad(unity, "5551234");
		AppLaunch.LaunchSettings(unity, 7);
		AppLaunch.LaunchSkype(unity, "friend", true);
		// Prints the three launcher intents, in the order they were launched.
		printStarted();

		System.out.println("-- Video capture");
		VideoCallbacks callbacks = new VideoCallbacks();
		MainActivity.Init(unity, callbacks);
		// Android would start MainActivity from the intent that Init started
		Robolectric.buildActivity(MainActivity.class, shadowOf(unity).getNextStartedActivity()).create();
		// Runs the work that creating the activity posted to the main looper, so the callbacks
		// print before the queries below.
		idle();
		System.out.println("isCaptureSupported " + MainActivity.isCaptureSupported());
		MainActivity.isCaptureAvailable(callbacks);
		MainActivity.isAnyCaptureFileModeSupported(callbacks);
		MainActivity.startCapture(callbacks);
		idle();
		Games.Videos.changeOverlayState(1);
		System.out.println("isInstagramAvailable " + MainActivity.isInstagramAvailable());
		MainActivity.openInstagramView();
		// Prints the intents started since the video activity was built.
		printStarted();

		System.out.println("-- SDK: started against the server stand-in");
		SdkServer server = SdkServer.start();
		// Set before ElmeTia.start, because UrlHelper builds every SDK call's URL from this value.
		Config.serverUrl = server.url();
		// the device has Play services, and the ad service holds one install ad
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		playServices.versionCode = 9000000;
		// Registers the package with the shadow package manager, so the device reports it as
		// installed with that version code.
		shadowOf(unity.getPackageManager()).installPackage(playServices);
		// The ad loader serves this inventory; both image URLs point at the local server, so the
		// image loads reach it as well.
		AdLoader.appInstallAdInventory = new NativeAppInstallAd("Puzzle Quest", "Match three in a row.",
				new NativeAd.Image(Uri.parse(server.url() + "image/96x96.png")),
				Arrays.asList(new NativeAd.Image(Uri.parse(server.url() + "image/1280x720.png"))), "Play Store", "Free");
		ElmeTia.start(unity);
		// Set by the request's callback and polled through waitFor.
		final AtomicBoolean done = new AtomicBoolean();
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("ad_space_code", "ad_inbox_list");
		AdRequester.requestAd(options, new KTNetRequestAdapter() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object failureObject) {
				// Set before success is checked, so a failed request also satisfies this part of
				// the wait.
				done.set(true);
				if (success) {
					for (AdResponse.Ad ad : ((AdResponse) successObject).ads) {
						System.out.println("ad from " + ad.networkCode + ": " + ad.title + " - " + ad.description + " (" + ad.landingUrl + ")");
					}
				} else {
					System.out.println("ad request failed: " + ((KTError) failureObject).description);
				}
			}
		});
		final KTPromotePosition inbox = KTPromoteManager.positionById("ad_inbox_list");
		final KTPromotePosition close = KTPromoteManager.positionById("ad_close_window");
		// waitFor has no time limit: it returns only once the request has finished and both
		// positions hold a cached unit.
		waitFor(() -> done.get() && inbox.firstCache() != null && close.firstCache() != null);
		KTPromoteUnit unit = inbox.firstCache();
		System.out.println("ad_inbox_list unit: " + unit.adNetwork() + ", " + unit.title() + ", " + unit.subtitle());

		System.out.println("-- SDK inbox, after the player signed in");
		GlobalState.loggedIn = true;
		// The login flag is set before the notification is posted, so anything that hears the
		// notification sees the player as logged in.
		KTNotificationCenter.post(new KTNotification("kt.loginstatus.changed"));
		ElmeTia.show();
		final ListView list = unity.findViewById(R.id.lanvotec_msgbox_listview);
		// The list view exists before its adapter does, so the loop waits until a
		// ListAdapterWrapper has been set on it.
		waitFor(() -> ListAdapterWrapper.from(list) != null);
		ListAdapterWrapper rows = ListAdapterWrapper.from(list);
		for (int i = 0; i < rows.getCount(); i++) {
			Object data = rows.getItem(i).getData();
			// Any row whose data is not a MessageInfo is cast to KTPromoteUnit, which assumes that
			// the inbox holds only messages and ads.
			System.out.println("row: " + (data instanceof MessageInfo ? ((MessageInfo) data).text
					: "[ad " + ((KTPromoteUnit) data).adNetwork() + "] " + ((KTPromoteUnit) data).title()));
		}
		final int count = rows.getCount();
		// Assumes that the first row is a message and not an ad.
		System.out.println("deleting: " + ((MessageInfo) rows.getItem(0).getData()).text);
		// ListItem builds its view once and caches it, so this clicks the delete button on the
		// same row view the list shows.
		rows.getItem(0).getView(unity).findViewById(R.id.kt_msg_delete).performClick();
		// `count` is captured before the click; with 5 rows, for example, the wait ends once the
		// list shows 4.
		waitFor(() -> ListAdapterWrapper.from(list).getCount() == count - 1);
		System.out.println("rows left: " + ListAdapterWrapper.from(list).getCount());

		System.out.println("-- SDK window dismissed, with a close-window ad");
		ElmeTia.dismiss();
		// Runs the work posted by dismiss, so the close-window views exist before their texts are
		// printed.
		idle();
		printTexts(unity.findViewById(R.id.kt_window));
		// Advances the main looper's clock by six seconds, running every delayed task that falls
		// due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		System.out.println("after the countdown, the window is " + (unity.findViewById(R.id.kt_window) == null ? "closed" : "open"));
		server.stop();
	}

	/**
	 * Polls every 10 ms and idles the main looper between checks, so replies that are handed to
	 * the main thread can land.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		while (!condition.call()) {
			Thread.sleep(10);
			idle();
		}
	}

	/** Prints the texts that a view shows, in order. */
	private static void printTexts(View view) {
		// Checks only the view's own visibility, so a visible TextView inside a hidden parent is
		// still printed.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			System.out.println("shows: " + ((TextView) view).getText());
		}
		// The instanceof test in the loop condition skips leaf views; children are visited depth
		// first, in layout order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printTexts(((ViewGroup) view).getChildAt(i));
		}
	}

	/**
	 * Runs only the tasks that are already due, without advancing the looper's clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Unity's callbacks for the video capture plug-in: each prints what it heard. */
	private static class VideoCallbacks implements MainActivity.ConnectedStatusCallback, MainActivity.AvailabilityCallback,
			MainActivity.AnyFileModeCaptureSupportedCallback, MainActivity.StateCallback {
		/**
		 * Each callback just prints what it received, so the output shows which callbacks the
		 * plug-in invoked and in what order.
		 */
		public void onConnected() { System.out.println("onConnected"); }
		public void onConnectionSuspended(int cause) { System.out.println("onConnectionSuspended " + cause); }
		public void onConnectionFailed(String reason) { System.out.println("onConnectionFailed " + reason); }
		public void onAvailabilityChanged(boolean available) { System.out.println("onAvailabilityChanged " + available); }
		public void onResult(boolean supported) { System.out.println("any file mode supported " + supported); }
		public void onStateChanged(int state) { System.out.println("onStateChanged " + state); }
	}
}
