/*
 * Tests AppLaunch's static launchers, each of which builds an intent, starts it from the activity
 * passed in and reports to Unity through UnityPlayer messages that collect in
 * UnityPlayer.sentMessages. Installed apps are simulated through the activity's shadow package
 * manager, either by adding a package or by registering a ResolveInfo for an exact intent. When an
 * app is missing, a launcher sends an OnError message, and it opens a store intent only when its
 * last argument is true. Tests take each launch's intent with next() right after the call and
 * compare the complete message list at the end.
 */
package com.lannevel.applauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    private Activity unity;
    private ShadowActivity started;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        // sentMessages is static and outlives a test; assertSent compares the whole list, so
        // earlier tests' messages must be cleared.
        UnityPlayer.sentMessages.clear();
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        started = shadowOf(unity);
        packages = shadowOf(unity.getPackageManager());
    }

    private Intent next() {
        // Pops one started intent; a null afterwards proves that each launch started exactly one.
        return started.getNextStartedActivity();
    }

    private void assertSent(String... messages) {
        assertEquals(Arrays.asList(messages), UnityPlayer.sentMessages);
    }

    /**
     * ShadowPackageManager returns this for a registered intent, and the package and class name
     * set here become the started component.
     */
    private static ResolveInfo activity(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void launchesSystemScreens() {
        AppLaunch.LaunchGallery(unity);
        Intent gallery = next();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        AppLaunch.LaunchDialPad(unity, "5551234");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5551234"), dial.getData());

        AppLaunch.LaunchSMS(unity, "5551234", "hello");
        Intent sms = next();
        assertEquals(Uri.parse("sms:5551234"), sms.getData());
        assertEquals("hello", sms.getStringExtra("sms_body"));

        List<String> actions = Arrays.asList(Settings.ACTION_SETTINGS, Settings.ACTION_SEARCH_SETTINGS,
                Settings.ACTION_SECURITY_SETTINGS, Settings.ACTION_SOUND_SETTINGS, Settings.ACTION_ACCESSIBILITY_SETTINGS,
                Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_DATE_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS,
                Settings.ACTION_DISPLAY_SETTINGS, Settings.ACTION_SYNC_SETTINGS, Settings.ACTION_APPLICATION_SETTINGS);
        // Modes 0 to 10 map by index to the action list; mode 11 is out of range, yet an intent
        // with no action is still started.
        for (int mode = 0; mode <= 10; mode++) {
            AppLaunch.LaunchSettings(unity, mode);
            assertEquals(actions.get(mode), next().getAction());
        }
        AppLaunch.LaunchSettings(unity, 11);
        assertNull(next().getAction());

        AppLaunch.LaunchPhonebook(unity);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, next().getData());

        AppLaunch.SearchOnPlayStore(unity, "puzzle");
        assertEquals(Uri.parse("market://search?q=puzzle"), next().getData());

        // The 15 messages are gallery 0, dial 1, SMS 2 and settings modes 0 to 11 at 3 to 14; the
        // phonebook and store search send none, and mode 11 still reports success.
        assertEquals(15, UnityPlayer.sentMessages.size());
        assertEquals("AppLauncherEvent.OnSuccess: DialPad Launched.", UnityPlayer.sentMessages.get(1));
        assertEquals("AppLauncherEvent.OnSuccess: Setting Launched.", UnityPlayer.sentMessages.get(14));
    }

    @Test
    public void launchesInstalledApps() {
        // addPackage alone counts as installed for these checks; no launcher activity is
        // registered.
        for (String name : new String[] {"com.google.android.gm", "com.skype.raider", "com.whatsapp", "com.twitter.android"}) {
            packages.addPackage(name);
        }

        AppLaunch.LaunchGmail(unity, "mailto:a@b.c", "subject", "body", true);
        Intent gmail = next();
        // The mail intent names the compose activity directly, with the address as its data and
        // the subject and body as extras.
        assertEquals("com.google.android.gm.ComposeActivityGmail", gmail.getComponent().getClassName());
        assertEquals(Uri.parse("mailto:a@b.c"), gmail.getData());
        assertEquals("subject", gmail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", gmail.getStringExtra(Intent.EXTRA_TEXT));

        AppLaunch.LaunchSkype(unity, "friend", true);
        assertEquals(Uri.parse("skype:friend"), next().getData());

        AppLaunch.ShareWithWhatsApp(unity, "look", true);
        // The share is wrapped, and the intent carrying the package and text sits in EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("look", share.getStringExtra(Intent.EXTRA_TEXT));

        AppLaunch.LaunchWhatsAppToChat(unity, "5551234", true);
        Intent chat = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, chat.getAction());
        assertEquals(Uri.parse("smsto:5551234"), chat.getData());

        AppLaunch.LaunchTwitter(unity, "42", true);
        Intent profile = next();
        assertEquals(Uri.parse("twitter://user?user_id=42"), profile.getData());
        // Only the NEW_TASK bit is checked, masked, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, profile.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        AppLaunch.LaunchTwitter(unity, "", true);
        assertEquals(Uri.parse("twitter://user/"), next().getData());

        // No package was added for this one; it reports success because starting an unresolved
        // intent does not fail while activity checks are off, unlike the last test.
        AppLaunch.LaunchFB(unity, true);
        assertEquals(Uri.parse("fb://profile"), next().getData());

        // LaunchApp finds the app's MAIN/LAUNCHER activity in its package; the registered intent
        // must match that query for the component to be found.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.game.other");
        packages.addResolveInfoForIntent(launcher, activity("com.game.other", "com.game.other.Start"));
        AppLaunch.LaunchApp(unity, "com.game.other", true);
        assertEquals("com.game.other.Start", next().getComponent().getClassName());

        assertNull(next());
        // Both WhatsApp launchers send the same message, and LaunchApp names the package in its
        // message.
        assertSent("AppLauncherEvent.OnSuccess: Gmail Launched.", "AppLauncherEvent.OnSuccess: Skype Launched.",
                "AppLauncherEvent.OnSuccess: WhatsApp Launched.", "AppLauncherEvent.OnSuccess: WhatsApp Launched.",
                "AppLauncherEvent.OnSuccess: Twitter Launched.", "AppLauncherEvent.OnSuccess: Twitter Launched.",
                "AppLauncherEvent.OnSuccess: Facebook Launched.", "AppLauncherEvent.OnSuccess: com.game.other Launched.");
    }

    @Test
    public void missingAppReportsErrorAndOpensStoreOnlyWithAutoInstall() {
        // With false and nothing installed, each call sends an error and starts nothing.
        AppLaunch.LaunchGmail(unity, "mailto:a@b.c", "s", "m", false);
        AppLaunch.LaunchSkype(unity, "friend", false);
        AppLaunch.ShareWithWhatsApp(unity, "look", false);
        AppLaunch.LaunchTwitter(unity, "42", false);
        assertNull(next());

        AppLaunch.LaunchWhatsAppToChat(unity, "5551234", true);
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), next().getData());
        // an installed package without a launcher activity is "not installed" too
        packages.addPackage("com.game.other");
        AppLaunch.LaunchApp(unity, "com.game.other", true);
        assertEquals(Uri.parse("market://details?id=com.game.other"), next().getData());
        assertNull(next());

        assertSent("AppLauncherEvent.OnError: Gmail not installed.", "AppLauncherEvent.OnError: Skype not installed.",
                "AppLauncherEvent.OnError: WhatsApp not installed.", "AppLauncherEvent.OnError: Twitter not installed.",
                "AppLauncherEvent.OnError: WhatsApp not installed.", "AppLauncherEvent.OnError: com.game.other not installed.");
    }

    @Test
    public void shareWithTwitterPicksTheFirstActivityOfTwitterPackages() {
        // The key under which activities are registered; it must equal the ACTION_SEND text/plain
        // query that ShareWithTwitter makes.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Nothing resolves, so it reports an error, and because the argument is true it opens the
        // store page.
        AppLaunch.ShareWithTwitter(unity, "tweet", true);
        assertEquals(Uri.parse("market://details?id=com.twitter.android"), next().getData());

        // The unrelated activity is registered first, yet the activity from the
        // "com.twitter.android…" package is chosen and set as the explicit component; with a match
        // found, false has no effect.
        packages.addResolveInfoForIntent(send, activity("com.other.app", "com.other.app.Share"));
        packages.addResolveInfoForIntent(send, activity("com.twitter.android.beta", "com.twitter.Composer"));
        AppLaunch.ShareWithTwitter(unity, "tweet", false);
        Intent tweet = next();
        assertEquals("com.twitter.android.beta", tweet.getComponent().getPackageName());
        assertEquals("com.twitter.Composer", tweet.getComponent().getClassName());
        assertEquals("tweet", tweet.getStringExtra(Intent.EXTRA_TEXT));

        assertSent("AppLauncherEvent.OnError: Twitter not installed.", "AppLauncherEvent.OnSuccess: Twitter Launched.");
    }

    @Test
    public void storeFallsBackToTheWebPageWithoutAStoreApp() {
        // With activity checks on, starting an intent that nothing resolves fails. The app link
        // and the market link fail, and only the https store page, served by a registered browser,
        // opens.
        shadowOf(unity.getApplication()).checkActivities(true);
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")),
                activity("com.browser", "com.browser.Main"));

        AppLaunch.LaunchFB(unity, true);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"), next().getData());
        assertSent("AppLauncherEvent.OnError: Facebook not installed.");
    }
}
