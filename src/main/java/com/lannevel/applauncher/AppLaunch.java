/*
 * Opens other apps and system screens for a Unity game: each static method builds an intent and
 * starts it from the activity passed in, and most report back by calling OnSuccess or OnError on
 * the Unity GameObject named AppLauncherEvent with a short text. Methods aimed at one app detect a
 * missing app through getPackageInfo, the resolver, a null launch intent or a failing
 * startActivity. When autoInstall is true they then send the user to that package's store page
 * through InstallFromPlayStore. OnSuccess only means that startActivity returned, not that the
 * user did anything; LaunchPhonebook and the two store helpers send no message.
 */
package com.lannevel.applauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class AppLaunch {
    public static void LaunchGallery(Activity act) {
        // An implicit view intent for any image type with no data; whichever app the system picks
        // handles it.
        Intent gallery = new Intent();
        gallery.setAction(Intent.ACTION_VIEW);
        gallery.setType("image/*");
        act.startActivity(gallery);
        // Sent right after startActivity; if no app handles the intent, startActivity throws first
        // and no message is sent.
        UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Gallery Launched.");
    }

    public static void LaunchDialPad(Activity act, String phoneNo) {
        Intent in = new Intent(Intent.ACTION_DIAL);
        // For example, phoneNo "5551234" gives tel:5551234, which opens the dialer prefilled
        // without placing a call.
        in.setData(Uri.parse("tel:" + phoneNo));
        act.startActivity(in);
        UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "DialPad Launched.");
    }

    public static void LaunchSMS(Activity act, String phoneNo, String msgSubj) {
        Intent smsIntent = new Intent();
        smsIntent.setAction(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:" + phoneNo));
        // The sms_body extra carries msgSubj as the draft text.
        smsIntent.putExtra("sms_body", msgSubj);
        act.startActivity(smsIntent);
        UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "SMS Launched.");
    }

    public static void LaunchSettings(Activity act, int settingMode) {
        Intent mIntnt = new Intent();
        // settingMode 0 to 10 selects a Settings screen, with 0 being the main page; any other
        // value leaves the intent without an action.
        switch(settingMode) {
            case 0:
                mIntnt.setAction(Settings.ACTION_SETTINGS);
                break;
            case 1:
                mIntnt.setAction(Settings.ACTION_SEARCH_SETTINGS);
                break;
            case 2:
                mIntnt.setAction(Settings.ACTION_SECURITY_SETTINGS);
                break;
            case 3:
                mIntnt.setAction(Settings.ACTION_SOUND_SETTINGS);
                break;
            case 4:
                mIntnt.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                break;
            case 5:
                mIntnt.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                break;
            case 6:
                mIntnt.setAction(Settings.ACTION_DATE_SETTINGS);
                break;
            case 7:
                mIntnt.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                break;
            case 8:
                mIntnt.setAction(Settings.ACTION_DISPLAY_SETTINGS);
                break;
            case 9:
                mIntnt.setAction(Settings.ACTION_SYNC_SETTINGS);
                break;
            case 10:
                mIntnt.setAction(Settings.ACTION_APPLICATION_SETTINGS);
                break;
        }

        act.startActivity(mIntnt);
        UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Setting Launched.");
    }

    public static void LaunchGmail(Activity act, String mailTo, String subj, String msg, boolean autoInstall) {
        try {
            PackageManager mPackMan = act.getPackageManager();
            // Throws NameNotFoundException when the package is absent, the only exception this
            // method catches; a failure inside startActivity reaches the caller.
            mPackMan.getPackageInfo("com.google.android.gm", PackageManager.GET_META_DATA);

            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("plain/text");
            sendIntent.setData(Uri.parse(mailTo));
            // Names the compose activity explicitly, so the mailTo URI and the subject and text
            // extras go straight to it.
            sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            act.startActivity(sendIntent);

            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Gmail Launched.");
        } catch(PackageManager.NameNotFoundException e) {
            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "Gmail not installed.");

            if(autoInstall) {
                InstallFromPlayStore(act, "com.google.android.gm");
            }
        }
    }

    public static void LaunchFB(Activity act, boolean autoInstall) {
        // No installation check is made: a missing handler makes startActivity throw, and the
        // catch reports that as not installed.
        String fb_root_addr = "fb://profile";

        Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_root_addr));
        try {
            act.startActivity(fbIntent);
            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Facebook Launched.");
        } catch (Exception e) {
            // Any Exception, not only a missing handler, is reported as not installed.
            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "Facebook not installed.");

            if(autoInstall) {
                InstallFromPlayStore(act, "com.facebook.katana");
            }
        }
    }

    public static void LaunchSkype(Activity act, String userName, boolean autoInstall) {
        try {
            PackageManager mPackMan = act.getPackageManager();
            // Uses the same existence check as LaunchGmail; the intent then targets the app's Main
            // activity with a URI built from userName.
            mPackMan.getPackageInfo("com.skype.raider", PackageManager.GET_META_DATA);

            Intent skype_intent = new Intent(Intent.ACTION_VIEW);
            skype_intent.setClassName("com.skype.raider", "com.skype.raider.Main");
            skype_intent.setData(Uri.parse("skype:" + userName));
            act.startActivity(skype_intent);

            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Skype Launched.");
        } catch(PackageManager.NameNotFoundException e) {
            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "Skype not installed.");

            if(autoInstall) {
                InstallFromPlayStore(act, "com.skype.raider");
            }
        }
    }

    public static void LaunchPhonebook(Activity act) {
        Intent phoneBook = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
        act.startActivity(phoneBook);
    }

    public static void ShareWithWhatsApp(Activity act, String myMsg, boolean autoInstall) {
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            PackageManager pm = act.getPackageManager();
            // Checked before the package is set, so a missing app goes to the catch without
            // showing the chooser.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, myMsg);
            // The chooser lists only that package's activities, because the target intent is
            // pinned to it.
            act.startActivity(Intent.createChooser(waIntent, "Share with"));

            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "WhatsApp Launched.");
        } catch (PackageManager.NameNotFoundException e) {
            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "WhatsApp not installed.");

            if(autoInstall) {
                InstallFromPlayStore(act, "com.whatsapp");
            }
        }
    }

    public static void LaunchWhatsAppToChat(Activity act, String mobNo, boolean autoInstall) {
        try {
            PackageManager mPackMan = act.getPackageManager();
            mPackMan.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

            // An smsto: URI with the number, pinned to the package, opens a chat with that number;
            // the chooser has an empty title.
            Uri uri = Uri.parse("smsto:" + mobNo);
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            i.setPackage("com.whatsapp");
            act.startActivity(Intent.createChooser(i, ""));

            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "WhatsApp Launched.");
        } catch (Exception e) {
            // Every Exception is caught here, so any startActivity failure is also reported as not
            // installed.
            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "WhatsApp not installed.");

            if(autoInstall) {
                InstallFromPlayStore(act, "com.whatsapp");
            }
        }
    }

    public static void LaunchTwitter(Activity act, String userID, boolean autoInstall) {
        try {
            int flags = 0;
            // Flags 0 because only whether the package exists matters.
            act.getPackageManager().getPackageInfo("com.twitter.android", flags);

            Intent intent;
            // An empty userID opens the plain user URI; otherwise "12345" gives the user_id form
            // ending in =12345, and a null userID takes this branch and appears as the text null.
            if (!"".equals(userID)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + userID));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user/"));
            }

            // NEW_TASK starts the target in its own task, separate from the game's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);

            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Twitter Launched.");
        } catch (PackageManager.NameNotFoundException e) {
            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "Twitter not installed.");

            if(autoInstall) {
                InstallFromPlayStore(act, "com.twitter.android");
            }
        }
    }

    public static void ShareWithTwitter(Activity act, String myMsg, boolean autoInstall) {
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, myMsg);
        tweetIntent.setType("text/plain");

        PackageManager pm = act.getPackageManager();
        // Lists every activity that accepts a plain-text send and pins the intent to the first one
        // whose package name starts with the app's package.
        List<ResolveInfo> activities = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean resolved = false;
        for(ResolveInfo ri : activities){
            if(ri.activityInfo.packageName.startsWith("com.twitter.android")){
                tweetIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                resolved = true;
                break;
            }
        }

        // When nothing matched, no activity is started, so the error path needs no exception.
        if(resolved) {
            act.startActivity(tweetIntent);
            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Twitter Launched.");
        } else {
            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "Twitter not installed.");

            if(autoInstall) {
                InstallFromPlayStore(act, "com.twitter.android");
            }
        }
    }

    public static void LaunchApp(Activity act, String packName, boolean autoInstall) {
        // Null when the package is missing or has no launcher entry; both cases are reported as
        // not installed.
        Intent mIntent = act.getPackageManager().getLaunchIntentForPackage(packName);
        if (mIntent != null) {
            try {
                act.startActivity(mIntent);
                UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", packName + " Launched.");
            } catch (Exception err) {
                // An installed app that fails to launch is reported as not launched and is never
                // sent to the store.
                UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", packName + " not launched.");
            }
        } else {
            UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", packName + " not installed.");

            if(autoInstall) {
                InstallFromPlayStore(act, packName);
            }
        }
    }

    public static void InstallFromPlayStore(Activity act, String packName) {
        try {
            // The market scheme opens the store app; if no app handles it, the same page opens
            // over https, and a failure there reaches the caller.
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName)));
        } catch (ActivityNotFoundException anfe) {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packName)));
        }
    }

    /**
     * searchKey is encoded into the query, so "&" or "#" in it stay part of the search text.
     */
    public static void SearchOnPlayStore(Activity act, String searchKey) {
        try {
            // Uses the same two-step fallback as InstallFromPlayStore, from the store app to the
            // https page.
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(searchKey))));
        } catch (ActivityNotFoundException anfe) {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/search?q=" + Uri.encode(searchKey))));
        }
    }
}
