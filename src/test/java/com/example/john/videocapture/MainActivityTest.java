/*
 * Tests how MainActivity connects a Unity activity to Play Games and to video capture, under
 * Robolectric and with no device. setUp clears MainActivity's static activity and client, the next
 * connection result and the video capabilities, then builds a resumed plain Activity that plays
 * Unity's side. Each test calls MainActivity's static entry points with that activity and the
 * shared UnityCallbacks, runs the main looper with idle(), and checks the ordered strings the
 * callbacks appended to heard. Both the order and the number of callbacks are asserted, because
 * every assertion compares whole lists.
 */
package com.example.john.videocapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.VideoCapabilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Filled in arrival order by UnityCallbacks; assertions compare the whole list, so a missing,
     * extra or reordered callback fails.
     */
    private final List<String> heard = new ArrayList<String>();
    private Activity unity;

    /** Unity's side of the callbacks. */
    private class UnityCallbacks implements MainActivity.ConnectedStatusCallback, MainActivity.AvailabilityCallback,
            MainActivity.AnyFileModeCaptureSupportedCallback, MainActivity.StateCallback {
        /**
         * Each callback records its event and argument, e.g. onConnectionSuspended(2) adds
         * "suspended 2" and onStateChanged(3) adds "state 3".
         */
        public void onConnected() { heard.add("connected"); }
        public void onConnectionSuspended(int cause) { heard.add("suspended " + cause); }
        public void onConnectionFailed(String reason) { heard.add("failed " + reason); }
        public void onAvailabilityChanged(boolean available) { heard.add("available " + available); }
        public void onResult(boolean supported) { heard.add("file mode " + supported); }
        public void onStateChanged(int state) { heard.add("state " + state); }
    }

    private final UnityCallbacks callbacks = new UnityCallbacks();

    @Before
    public void setUp() {
        // MainActivity keeps the activity and client in static fields that outlive a test; left
        // set, the next test's Init would find a client and start no activity.
        MainActivity.mUnityActivity = null;
        MainActivity.mClient = null;
        GoogleApiClient.nextConnectionResult = null;
        // The file-mode test changes only the first entry of the second argument, and the answer
        // flips from true to false, so that entry is one of the conditions checked.
        Games.Videos.capabilities = new VideoCapabilities(true, new boolean[] {true}, new boolean[] {true, true});
        // setup() takes the activity through create, start and resume so that it can start other
        // activities.
        unity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Init as Unity calls it, then MainActivity started from its intent, as Android would. */
    private MainActivity init() {
        // Init only starts MainActivity by intent; Robolectric does not launch it, so the test
        // builds it from that same intent, and MainActivity finishes itself during onCreate.
        MainActivity.Init(unity, callbacks);
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.john.videocapture", intent.getPackage());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        // Connection callbacks arrive through the main looper, so "connected" is only heard after
        // this.
        idle();
        return activity;
    }

    private void idle() {
        // Runs every task posted to the main looper, which is how the tests let posted callbacks
        // reach heard.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initConnectsTheClientAndReconnectsWhenDisconnected() {
        init();
        assertEquals(Arrays.asList("connected"), heard);

        // With the client already connected, Init reports "connected" at once, before any idle,
        // and starts no second MainActivity.
        MainActivity.Init(unity, callbacks);
        assertEquals(Arrays.asList("connected", "connected"), heard);
        assertNull(shadowOf(unity).getNextStartedActivity());

        // After a disconnect, Init reconnects asynchronously: heard still holds two entries until
        // the looper runs.
        MainActivity.mClient.disconnect();
        MainActivity.Init(unity, callbacks);
        assertEquals(2, heard.size());
        idle();
        assertEquals(Arrays.asList("connected", "connected", "connected"), heard);
    }

    @Test
    public void connectionFailureIsReportedOrResolvedAndRetried() {
        // Code 7 with no resolution is passed to Unity as "failed 7".
        GoogleApiClient.nextConnectionResult = new ConnectionResult(7, null);
        init();
        assertEquals(Arrays.asList("failed 7"), heard);

        PendingIntent signIn = PendingIntent.getActivity(unity, 0, new Intent("sign.in"), PendingIntent.FLAG_IMMUTABLE);
        // A failure that carries a resolution is not reported; its PendingIntent is sent instead,
        // so "sign.in" is started through the application.
        GoogleApiClient.nextConnectionResult = new ConnectionResult(4, signIn);
        MainActivity.Init(unity, callbacks);
        idle();
        assertEquals(Arrays.asList("failed 7"), heard);
        assertEquals("sign.in", shadowOf(unity.getApplication()).getNextStartedActivity().getAction());

        // the resolution was sent: Android reports 0 for a started activity; while the user signs
        // in, no other is started, and Unity's next Init connects
        shadowOf(signIn).callLastOnFinished(null, 0, null, null);
        idle();
        assertNull(shadowOf(unity.getApplication()).getNextStartedActivity());
        MainActivity.Init(unity, callbacks);
        idle();
        // The retried Init connects, and the resolvable failure never reached Unity, so only
        // "failed 7" precedes "connected".
        assertEquals(Arrays.asList("failed 7", "connected"), heard);
    }

    @Test
    public void anyFileModeNeedsWriteStorageTheFileModeAndSdOrHd() {
        init();
        heard.clear();
        MainActivity.isAnyCaptureFileModeSupported(callbacks);
        // The answer is delivered through the looper, so idle runs before the capabilities are
        // changed for the second call.
        idle();
        Games.Videos.capabilities = new VideoCapabilities(true, new boolean[] {false}, new boolean[] {true, true});
        MainActivity.isAnyCaptureFileModeSupported(callbacks);
        idle();
        assertEquals(Arrays.asList("file mode true", "file mode false"), heard);
    }

    @Test
    public void startCaptureOpensTheOverlayAndPassesItsStates() {
        init();
        heard.clear();
        MainActivity.startCapture(callbacks);
        ShadowActivity.IntentForResult overlay = shadowOf(unity).getNextStartedActivityForResult();
        // The overlay is started for a result under REQUEST_VIDEO_RESOLUTION, with flags exactly
        // FLAG_ACTIVITY_SINGLE_TOP.
        assertEquals(MainActivity.REQUEST_VIDEO_RESOLUTION, overlay.requestCode);
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, overlay.intent.getFlags());

        // States 0 to 5 are pushed, but only 1 to 4 reach Unity; 0 and 5 are dropped.
        for (int state = 0; state <= 5; state++) {
            Games.Videos.changeOverlayState(state);
        }
        idle();
        assertEquals(Arrays.asList("state 1", "state 2", "state 3", "state 4"), heard);
    }

    @Test
    public void instagramIsOpenedOnlyWhenItsAppHandlesTheLink() {
        init();
        // No activity resolves the link yet, so the check is false.
        assertFalse(MainActivity.isInstagramAvailable());

        // The registered intent must match the one isInstagramAvailable queries: this exact URI,
        // action and package.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/xxx")).setPackage("com.instagram.android");
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.android.Main";
        shadowOf(unity.getPackageManager()).addResolveInfoForIntent(link, instagram);
        assertTrue(MainActivity.isInstagramAvailable());

        MainActivity.openInstagram();
        MainActivity.openInstagramView();
        // Started intents are taken most recent first, so the web URI with no package comes from
        // openInstagramView and the packaged one from openInstagram.
        Intent view = shadowOf(unity).getNextStartedActivity();
        assertEquals(Uri.parse("http://instagram.com/xxx"), view.getData());
        assertNull(view.getPackage());
        assertEquals("com.instagram.android", shadowOf(unity).getNextStartedActivity().getPackage());
    }
}
