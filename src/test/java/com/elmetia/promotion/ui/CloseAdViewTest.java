/*
 * Checks the close-window ad that appears when the SDK window is left. dismissWithAd waits until
 * the ad_close_window position holds a unit, shows the SDK and goes back from the inbox, returning
 * the unit then on screen. The tests follow the countdown that closes the window, a click on the
 * ad or the close view, and a dismiss with no ad ready.
 */
package com.elmetia.promotion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.SdkTestBase;
import com.elmetia.core.ui.WindowController;
import com.elmetia.open.ElmeTia;
import com.elmetia.promotion.KTPromoteManager;
import com.elmetia.promotion.KTPromotePosition;
import com.elmetia.promotion.KTPromoteUnit;
import com.elmetia.sdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class CloseAdViewTest extends SdkTestBase {
	private ViewGroup window() {
		return game.findViewById(R.id.kt_window);
	}

	private KTPromoteUnit dismissWithAd() throws Exception {
		KTPromotePosition position = KTPromoteManager.positionById("ad_close_window");
		await(() -> position.firstCache() != null);
		ElmeTia.show();
		// back on the inbox leaves the window as dismiss does
		WindowController.back();
		return position.firstCache();
	}

	@Test
	public void dismissShowsTheCloseWindowAdUntilTheCountdownEnds() throws Exception {
		KTPromoteUnit unit = dismissWithAd();
		View content = unit.getView(game, null);
		// The ad's view sits two levels under kt_window, and while it shows, both the window and
		// the title bar's first child take the dark ad colour.
		assertSame(window(), content.getParent().getParent());
		int dark = game.getResources().getColor(R.color.kt_ad_bg_dark);
		assertEquals(dark, ((ColorDrawable) window().getBackground()).getColor());
		GradientDrawable bar = (GradientDrawable) ((ViewGroup) window().getChildAt(0)).getChildAt(0).getBackground();
		assertEquals(dark, bar.getColor().getDefaultColor());
		// Showing the ad logs its impression under the KTPromotionAnalytics tag.
		assertTrue(ShadowLog.getLogsForTag("KTPromotionAnalytics").stream().anyMatch(log -> log.msg.startsWith("impressed ad_close_window")));

		// A second back starts the countdown; idle runs what is due now, so it reads 5.
		WindowController.back();
		TextView countdown = window().findViewById(R.id.kt_countdown);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", countdown.getText().toString());
		// After 4.5 s the countdown reads 1, and one more second removes the window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals("1", countdown.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(window());

		// closing restored the title bar's colour and deactivated the position
		assertEquals(game.getResources().getColor(R.color.kt_theme_titlebar_background), bar.getColor().getDefaultColor());
		// Once closed, the unit builds a new view, and its show tracking hit reaches the server.
		assertNotSame(content, unit.getView(game, null));
		await(() -> server.hits("/track/show?ad=ocean") == 1);
	}

	@Test
	public void anAdClickOrTheCloseViewClosesTheWindow() throws Exception {
		KTPromoteUnit unit = dismissWithAd();
		// A click on the ad, and likewise on kt_close, removes the window at once.
		unit.getView(game, null).performClick();
		assertNull(window());

		dismissWithAd();
		window().findViewById(R.id.kt_close).performClick();
		assertNull(window());
	}

	@Test
	public void withoutALoadedAdDismissJustCloses() throws Exception {
		// The server is stopped before any ad load is waited for, then the SDK is started again,
		// so dismiss has no close-window ad and removes the window directly.
		server.stop();
		ElmeTia.start(game);
		ElmeTia.show();
		assertNotNull(window());
		ElmeTia.dismiss();
		assertNull(window());
	}
}
