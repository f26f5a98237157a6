package com.elmetia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
    }
}
