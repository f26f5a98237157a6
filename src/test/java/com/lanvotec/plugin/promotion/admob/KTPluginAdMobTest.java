/*
 * Tests the AdMob native ad plugin through the ElmeTia SDK. start() sets the ads AdLoader hands
 * out, installs Play services at a version when one is given, stops the base class's server,
 * starts the SDK and returns the "ad_inbox_list" position. Loads complete asynchronously, so tests
 * use await until the position's first cached unit appears before they check its fields, views,
 * clicks, reloads, reuse and refresh. AdLoader.loadCount is read first and then compared as a
 * difference, because its starting value is not fixed.
 */
package com.lanvotec.plugin.promotion.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.elmetia.SdkTestBase;
import com.elmetia.open.ElmeTia;
import com.elmetia.promotion.KTPromoteManager;
import com.elmetia.promotion.KTPromotePosition;
import com.elmetia.promotion.KTPromoteService;
import com.elmetia.promotion.KTPromoteUnit;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.lanvotec.notification.KTNotification;
import com.lanvotec.notification.KTNotificationCenter;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KTPluginAdMobTest extends SdkTestBase {
    /**
     * An install ad with an icon, one image, a store and a price, next to a content ad with an
     * empty image list, whose unit therefore has no image URL.
     */
    private final NativeAppInstallAd installAd = new NativeAppInstallAd("Puzzle Quest", "Match three.",
            image("image/96x96.png"), Arrays.asList(image("image/1280x720.png")), "Play Store", "$0.99");
    private final NativeContentAd contentAd = new NativeContentAd("Game News", "What is new.",
            image("image/64x64.png"), new ArrayList<NativeAd.Image>(), "Game Weekly");

    private NativeAd.Image image(String path) {
        // The units hand these URLs back unchanged, and the tests compare them as plain strings.
        return new NativeAd.Image(Uri.parse("http://127.0.0.1:1/" + path));
    }

    /** The SDK started with Play services at that version (0: none), with the mediation offline. */
    private KTPromotePosition start(int playServicesVersion, NativeAppInstallAd install, NativeContentAd content) {
        // Set before ElmeTia.start, because start itself triggers the first load, as the loadCount
        // check shows.
        AdLoader.appInstallAdInventory = install;
        AdLoader.contentAdInventory = content;
        // A version of 0 installs no Play services package at all.
        if (playServicesVersion > 0) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.gms";
            info.versionCode = playServicesVersion;
            shadowOf(game.getPackageManager()).installPackage(info);
        }
        server.stop();
        ElmeTia.start(game);
        return KTPromoteManager.positionById("ad_inbox_list");
    }

    @Test
    public void startsOnlyWithPlayServices9000000OrLater() throws Exception {
        int loads = AdLoader.loadCount;
        // Neither no Play services nor version 8999999 causes a load; 9000000 causes exactly one.
        start(0, installAd, null);
        start(8999999, installAd, null);
        assertEquals(loads, AdLoader.loadCount);
        KTPromotePosition position = start(9000000, installAd, null);
        assertEquals(loads + 1, AdLoader.loadCount);
        await(() -> position.firstCache() != null);
        assertEquals("Puzzle Quest", position.firstCache().title());
    }

    @Test
    public void installOrContentAdFillsTheUnit() throws Exception {
        KTPromotePosition position = start(9000000, installAd, null);
        await(() -> position.firstCache() != null);
        KTPromoteUnit unit = position.firstCache();
        // The subtitle joins the store and the price with a space: "Play Store" + " " + "$0.99".
        assertEquals("Play Store $0.99", unit.subtitle());
        assertEquals("Match three.", unit.description());
        assertEquals("http://127.0.0.1:1/image/96x96.png", unit.iconUrl());
        assertEquals("http://127.0.0.1:1/image/1280x720.png", unit.imageUrl());
        // Install ads give content type 1 and content ads give type 2.
        assertEquals(1, unit.contentType());
        // a click on the ad is the unit's: it is posted, and the position loads another
        List<Object> clicked = new ArrayList<Object>();
        // The clicked notification carries the unit as its sender, so the list ends up holding
        // exactly that unit.
        KTNotificationCenter.addObserver("kt.pr.unit.clicked", event -> clicked.add(((KTNotification) event).sender));
        int beforeClick = AdLoader.loadCount;
        ((NativeAppInstallAdView) unit.getView(game, null)).getAssetView("call_to_action").performClick();
        assertEquals(Arrays.asList(unit), clicked);
        assertEquals(beforeClick + 1, AdLoader.loadCount);

        KTPromotePosition contentPosition = start(9000000, null, contentAd);
        await(() -> contentPosition.firstCache() != null);
        KTPromoteUnit content = contentPosition.firstCache();
        assertEquals("Game News", content.title());
        assertEquals("Game Weekly", content.subtitle());
        assertEquals("http://127.0.0.1:1/image/64x64.png", content.iconUrl());
        assertNull(content.imageUrl());
        assertEquals(2, content.contentType());

        // a reload that brings a content ad in place of an install ad shows the content ad;
        // both ads answer one load: the listener hears it once; no ad: one failure
        KTPluginAdMob plugin = new KTPluginAdMob();
        plugin.onCreate(game);
        List<String> heard = new ArrayList<String>();
        KTPromoteService.Listener listener = new KTPromoteService.Listener() {
            public void onLoadPromoterSuccess(KTPromoteUnit u) { heard.add("success"); }
            public void onLoadPromoterFailed(KTPromoteUnit u) { heard.add("failed"); }
        };
        KTPromoteUnit reloaded = plugin.createPromoteUnit(game, 1, 1, "admob-inbox-list");
        AdLoader.appInstallAdInventory = installAd;
        AdLoader.contentAdInventory = null;
        plugin.loadPromoteUnit(reloaded, listener);
        await(() -> heard.size() == 1);
        AdLoader.appInstallAdInventory = null;
        AdLoader.contentAdInventory = contentAd;
        // Reloading the same unit with only a content ad available replaces its install ad, as the
        // title shows.
        plugin.loadPromoteUnit(reloaded, listener);
        await(() -> heard.size() == 2);
        assertEquals("Game News", reloaded.title());
        // With both kinds available, one load is still heard once; the count only reaches 3, as
        // the final list confirms.
        AdLoader.appInstallAdInventory = installAd;
        plugin.loadPromoteUnit(plugin.createPromoteUnit(game, 1, 1, "admob-inbox-list"), listener);
        await(() -> heard.size() == 3);
        // With neither available, the listener hears a single failure.
        AdLoader.appInstallAdInventory = null;
        AdLoader.contentAdInventory = null;
        plugin.loadPromoteUnit(plugin.createPromoteUnit(game, 1, 1, "admob-inbox-list"), listener);
        await(() -> heard.size() == 4);
        assertEquals(Arrays.asList("success", "success", "success", "failed"), heard);
    }

    @Test
    public void theViewCarriesTheAdUntilDeactivatedAndTheUnitIsReused() throws Exception {
        KTPromotePosition position = start(9000000, installAd, null);
        await(() -> position.firstCache() != null);
        KTPromoteUnit unit = position.firstCache();
        NativeAppInstallAdView view = (NativeAppInstallAdView) unit.getView(game, null);
        // The first child's kt_ad_flag label reads "Ad AdMobNative".
        assertEquals("Ad AdMobNative", ((TextView) view.getChildAt(0).findViewById(com.elmetia.sdk.R.id.kt_ad_flag)).getText().toString());
        // The view is cached per unit; after onDeactivated, getView builds a new one.
        assertSame(view, unit.getView(game, null));
        position.onDeactivated();
        assertNotSame(view, unit.getView(game, null));

        // A second unit gets the same service, position and unit id, which is what
        // isCanReuseByUnit compares, before the first unit's ad data is cloned into it.
        KTPromoteUnit other = unit.getService().createPromoteUnit(game, 1, 1, "admob-inbox-list");
        other.setService(unit.getService());
        other.setPosition(position);
        other.setUnitId("admob-inbox-list");
        assertTrue(unit.isCanReuseByUnit(other));
        assertTrue(unit.cloneDataTo(other));
        assertTrue(other.isReusedFromUnit(unit));
        assertEquals("Puzzle Quest", other.title());
        // a refresh shows the reloaded ad in the same view; unforced, it waits for the cache time
        // to pass, and none starts while one is loading
        NativeAppInstallAdView reused = (NativeAppInstallAdView) other.getView(game, null);
        int loads = AdLoader.loadCount;
        // The data was just loaded, so an unforced refresh is refused and starts no load.
        assertFalse(other.refresh(false));
        Field data = KTPluginAdMob.KTNativeAdMobPromoteUnit.class.getDeclaredField("mReusableData");
        data.setAccessible(true);
        ((KTPluginAdMob.KTNativeAdMobPromoteUnit.ReusableData) data.get(other)).lastRefreshTime -= other.cacheValidTime() + 1;
        assertTrue(other.refresh(false));
        // While that load is running, even a forced refresh is refused; exactly one load has
        // started.
        assertFalse(other.refresh(true));
        assertEquals(loads + 1, AdLoader.loadCount);
        assertSame(reused, other.getView(game, null));
        // The reloaded ad fills the same view object, which still has a single child.
        assertEquals(1, reused.getChildCount());
        // Retries until the first load ends and a forced refresh is accepted, starting the second
        // load.
        await(() -> other.refresh(true));
        assertEquals(loads + 2, AdLoader.loadCount);
    }
}
