package com.elmetia.core.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.elmetia.sdk.R;

/** The game's screen and window, read when the SDK starts. */
public class DisplayInfo {
	public static Rect screenRect = new Rect();
	public static Rect windowRect = new Rect();
	/** The width of a card in a list: the screen's less the card margins. */
	public static int cardWidth;
	public static boolean isTablet;

	public static void update(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		screenRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
		windowRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
		// An empty visible frame, e.g. before the window is laid out, falls back to the whole
		// screen.
		if (windowRect.isEmpty()) {
			windowRect.set(screenRect);
		}
		// e.g. a 1080 px window with a 16 px margin on each side gives 1048.
		cardWidth = windowRect.width() - 2 * activity.getResources().getDimensionPixelSize(R.dimen.kt_card_hmargin);
		// 600dp or more on the smallest side counts as a tablet.
		isTablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
