package com.elmetia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.john.videocapture.MainActivity;
import com.google.android.gms.games.Games;

import com.lannevel.applauncher.AppLaunch;

import java.util.LinkedList;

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
    private Activity unity;

    /** Prints the intents started on Unity's activity since the last call, oldest first. */
    private void printStarted() {
        LinkedList<String> started = new LinkedList<String>();
        for (Intent intent; (intent = shadowOf(unity).getNextStartedActivity()) != null; ) {
            started.addFirst("started " + intent.toUri(0));
        }
        for (String line : started) {
            System.out.println(line);
        }
    }

    @Test
    public void run() {
        // a plain activity stands for Unity's player
        unity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("-- AppLauncher");
        AppLaunch.LaunchDialPad(unity, "5551234");
        AppLaunch.LaunchSettings(unity, 7);
        AppLaunch.LaunchSkype(unity, "friend", true);
        printStarted();

        System.out.println("-- Video capture");
        VideoCallbacks callbacks = new VideoCallbacks();
        MainActivity.Init(unity, callbacks);
        // Android would start MainActivity from the intent that Init started
        Robolectric.buildActivity(MainActivity.class, shadowOf(unity).getNextStartedActivity()).create();
        idle();
        System.out.println("isCaptureSupported " + MainActivity.isCaptureSupported());
        MainActivity.isCaptureAvailable(callbacks);
        MainActivity.isAnyCaptureFileModeSupported(callbacks);
        MainActivity.startCapture(callbacks);
        idle();
        Games.Videos.changeOverlayState(1);
        System.out.println("isInstagramAvailable " + MainActivity.isInstagramAvailable());
        MainActivity.openInstagramView();
        printStarted();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unity's callbacks for the video capture plug-in: each prints what it heard. */
    private static class VideoCallbacks implements MainActivity.ConnectedStatusCallback, MainActivity.AvailabilityCallback,
            MainActivity.AnyFileModeCaptureSupportedCallback, MainActivity.StateCallback {
        public void onConnected() { System.out.println("onConnected"); }
        public void onConnectionSuspended(int cause) { System.out.println("onConnectionSuspended " + cause); }
        public void onConnectionFailed(String reason) { System.out.println("onConnectionFailed " + reason); }
        public void onAvailabilityChanged(boolean available) { System.out.println("onAvailabilityChanged " + available); }
        public void onResult(boolean supported) { System.out.println("any file mode supported " + supported); }
        public void onStateChanged(int state) { System.out.println("onStateChanged " + state); }
    }
}
