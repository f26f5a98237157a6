/*
 * Exercises ad units against the local server. The loaded helper waits until a position's first
 * cached unit exists; the tests then build its views, log impressions and clicks, and check the
 * tracking hits and ad requests the server received. The first test follows one inbox ad from load
 * through click to its replacement. The second checks the view sets AdViewProvider builds for each
 * layout code. The third covers parked tracking URLs, click limits, reuse, expiry and an empty
 * reply, reaching private fields by reflection and changing static state in KTPromoteManager.
 */
package com.elmetia.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.SdkTestBase;
import com.elmetia.core.ui.DisplayInfo;
import com.elmetia.promotion.mediation.MediationService;
import com.elmetia.promotion.ui.AdViewProvider;
import com.elmetia.sdk.R;
import com.elmetia.server.SdkServer;
import com.lanvotec.notification.KTNotification;
import com.lanvotec.notification.KTNotificationCenter;
import com.lanvotec.util.SysUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionTest extends SdkTestBase {
	private KTPromoteUnit loaded(String positionId) throws Exception {
		KTPromotePosition position = KTPromoteManager.positionById(positionId);
		await(() -> position.firstCache() != null);
		return position.firstCache();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void aMediationUnitLoadsShowsTracksAndOpensItsAd() throws Exception {
		KTPromoteUnit unit = loaded("ad_inbox_list");
		// The unit comes from the mediation network named in the server's reply; its load tracking
		// URL is hit once with $DEVICE_ID filled from the ANDROID_ID set in SdkTestBase.
		assertEquals("ElmeTiaMediation", unit.adNetwork());
		await(() -> server.hits("/track/load?ad=castle&device=device-1") == 1);

		View view = unit.getView(game, null);
		// getView keeps one view per unit and returns it again on later calls.
		assertSame(view, unit.getView(game, null));
		assertEquals("Castle Builder", text(view.findViewById(R.id.kt_ad_title)));
		// Impressions are logged twice, and the wait expects a single show hit.
		unit.logImpressed();
		unit.logImpressed();
		await(() -> server.hits("/track/show?ad=castle&ts=") == 1);

		// Load statistics for another network go into KTPromoteManager's static map, and the next
		// ad request carries them as name:count, AdMobNative:3 here.
		KTPromoteManager.AdLoadStatistics admob = new KTPromoteManager.AdLoadStatistics();
		admob.successCount = 3;
		KTPromoteManager.sUnitsLoadStatistics.put("AdMobNative", admob);
		List<Object> clicked = new ArrayList<Object>();
		// The observer collects each clicked notification's sender, checked below to be the unit
		// itself.
		KTNotificationCenter.addObserver("kt.pr.unit.clicked", event -> clicked.add(((KTNotification) event).sender));
		// a tap on the install button is the ad view's
		game.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		// The view is laid out in the activity, and the click is a real down and up one pixel
		// inside the button, so it goes through touch dispatch rather than performClick.
		View button = view.findViewById(R.id.kt_ad_button);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clicked.size());
		assertSame(unit, clicked.get(0));
		// the landing page opens inside the SDK (inapp_open)
		WebView page = (WebView) ((ViewGroup) game.findViewById(R.id.kt_window).findViewById(R.id.kt_back).getParent().getParent()).getChildAt(1);
		// The SDK's web page is the second child of the page holding the kt_back view's parent.
		assertEquals(server.url() + "landing/castle-builder", shadowOf(page).getLastLoadedUrl());
		// The click tracking URL carries from=store, the fixed value that fills $CHANNEL.
		await(() -> server.hits("/track/click?ad=castle&from=store") == 1);

		// the clicked unit is used up: another is loaded, with the other networks' statistics
		KTPromotePosition position = unit.getPosition();
		// A clicked unit is not kept: the position loads a new one, and the request for it is
		// checked for space code, statistics and the screen width in dp.
		await(() -> position.firstCache() != null);
		assertNotSame(unit, position.firstCache());
		Map<String, String> sent = server.lastParameters("game/ad/request");
		assertEquals("ad_inbox_list", sent.get("ad_space_code"));
		assertEquals("AdMobNative:3", sent.get("adnetwork_load_statistics"));
		assertEquals(String.valueOf(SysUtils.px2dip(game, DisplayInfo.screenRect.width())), sent.get("ad_unit_width"));

		// an ad that opens outside the SDK goes to the system
		loaded("ad_close_window").getView(game, null).performClick();
		// The close-window ad is not opened inside the SDK, so its click starts an activity whose
		// data is the landing URL.
		Intent outside = shadowOf(game).getNextStartedActivity();
		assertEquals(server.url() + "landing/ocean-quest", outside.getDataString());
	}

	@Test
	public void adViewsForEachLayoutCode() throws Exception {
		KTPromoteUnit unit = loaded("ad_inbox_list");
		// The unit is moved onto a bare position whose layout code the loop changes, so each
		// createViews call uses the current code.
		KTPromotePosition.Configuration layout = new KTPromotePosition.Configuration();
		unit.setPosition(new KTPromotePosition(layout));
		Map<String, Object> options = new HashMap<String, Object>();
		options.put(AdViewProvider.roundRectBgParam, true);
		// For each code, the array holds the container with the ad flag at 0, then title 1, image
		// 2, description 3, button 4, icon 5 and optional text 6; banner has no image, and only
		// banner and card take the rounded background the option asks for.
		for (String code : new String[] {"banner", "card", "popup", "fullscreen", "page"}) {
			layout.layoutCode = code;
			View[] views = AdViewProvider.getInstance().createViews(game, unit, options);
			assertEquals("Ad ElmeTiaMediation", text(views[0].findViewById(R.id.kt_ad_flag)));
			assertEquals("Castle Builder", text(views[1]));
			assertEquals("Build the tallest castle in the kingdom.", text(views[3]));
			assertEquals("Install", text(views[4]));
			assertEquals("Strategy", text(views[6]));
			// The icon is fetched from the server, so its drawable is waited for.
			await(() -> ((ImageView) views[5]).getDrawable() != null);
			assertEquals(code.equals("banner"), views[2] == null);
			assertEquals(code.equals("banner") || code.equals("card"), views[0].getBackground() instanceof GradientDrawable);
		}
		// Without options, the last code from the loop, page, still gives an image whose bitmap
		// loads.
		ImageView image = (ImageView) AdViewProvider.getInstance().createViews(game, unit, null)[2];
		await(() -> image.getDrawable() != null);

		// With image indent on, a card's image starts 56 dp in.
		options.put(AdViewProvider.imageIndentParam, true);
		layout.layoutCode = "card";
		View indented = AdViewProvider.getInstance().createViews(game, unit, options)[2];
		assertEquals(SysUtils.dip2px(game, 56), ((ViewGroup.MarginLayoutParams) indented.getLayoutParams()).getMarginStart());
		// An unknown layout code gives no views.
		layout.layoutCode = "grid";
		assertNull(AdViewProvider.getInstance().createViews(game, unit, options));

		// A unit that was created but never loaded has no content, and createViews gives null for
		// it.
		KTPromoteUnit noText = MediationService.getInstance().createPromoteUnit(game, 1, 1, "none");
		noText.setPosition(new KTPromotePosition(layout));
		layout.layoutCode = "banner";
		assertNull(AdViewProvider.getInstance().createViews(game, noText, null));
	}

	@Test
	public void engineRulesAndFailures() throws Exception {
		// a tracking URL that fails is kept, and goes out again with the next ones
		KTPromoteUnit unit = loaded("ad_inbox_list");
		KTPromoteUnit shown = loaded("ad_close_window");
		await(() -> server.hits("/track/load?ad=") == 2);
		// pendingRequests is a private static list of tracking requests that failed; reflection
		// exposes it and each request's url.
		Field pendingField = MediationService.MediationUnit.class.getDeclaredField("pendingRequests");
		pendingField.setAccessible(true);
		List<?> pending = (List<?>) pendingField.get(null);
		Field url = MediationService.MediationUnit.TrackingRequest.class.getDeclaredField("url");
		url.setAccessible(true);
		// With the server down, the close-window ad's show hit fails and is parked in that list.
		server.stop();
		shown.logImpressed();
		await(() -> {
			for (Object parked : pending.toArray()) {
				if (url.get(parked).equals(server.url() + "track/show?ad=ocean")) {
					return true;
				}
			}
			return false;
		});
		// The server restarts on the same port so the parked URL reaches it again; the next
		// tracking call, the inbox ad's impression, sends the parked show URL too.
		server = SdkServer.start(Uri.parse(server.url()).getPort());
		unit.logImpressed();
		await(() -> server.hits("/track/show?ad=ocean") == 1);

		// full clicks disabled for the network: only the ad's parts take clicks
		KTPromoteManager.fullClickDisabledNetworks.add("ElmeTiaMediation");
		// The network list is static, so it is cleared right after this view is built and no later
		// view is affected.
		View view = unit.getView(game, null);
		KTPromoteManager.fullClickDisabledNetworks.clear();
		assertFalse(view.hasOnClickListeners());
		assertTrue(view.findViewById(R.id.kt_ad_button).hasOnClickListeners());

		// reuse: a unit holding the same ad
		KTPromoteUnit copy = MediationService.getInstance().createPromoteUnit(game, 1, 1, "copy");
		// A fresh unit is not a reuse until cloneDataTo copies the ad into it, which returns true.
		assertFalse(copy.isReusedFromUnit(unit));
		assertTrue(unit.cloneDataTo(copy));
		assertTrue(copy.isReusedFromUnit(unit));

		// an expired unit is dropped and loaded anew
		Field loadTime = KTPromoteUnit.class.getDeclaredField("loadTime");
		loadTime.setAccessible(true);
		// Setting loadTime one millisecond past cacheValidTime makes the unit expired; by the
		// checks below it has left its position's cache and lost its data, and the position then
		// loads a new unit.
		loadTime.setLong(unit, System.currentTimeMillis() - unit.cacheValidTime() - 1);
		assertTrue(unit.isExpired());
		assertNull(unit.getPosition().firstCache());
		assertNull(unit.title());
		await(() -> unit.getPosition().firstCache() != null);

		// a reply without ads fails the load
		KTPromotePosition.Configuration soldOut = new KTPromotePosition.Configuration();
		soldOut.positionId = "ad_sold_out";
		KTPromoteUnit empty = MediationService.getInstance().createPromoteUnit(game, 1, 1, "sold-out");
		empty.setPosition(new KTPromotePosition(soldOut));
		List<String> heard = new ArrayList<String>();
		// A position whose server reply has no ads gets onLoadPromoterFailed rather than success.
		MediationService.getInstance().loadPromoteUnit(empty, new KTPromoteService.Listener() {
			public void onLoadPromoterSuccess(KTPromoteUnit u) { heard.add("success"); }
			public void onLoadPromoterFailed(KTPromoteUnit u) { heard.add("failed"); }
		});
		await(() -> !heard.isEmpty());
		assertEquals("failed", heard.get(0));
		assertEquals("ad_sold_out", server.lastParameters("game/ad/request").get("ad_space_code"));
	}
}
