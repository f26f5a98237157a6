package com.elmetia.open;

import android.app.Activity;

import com.elmetia.core.ContextHolder;
import com.elmetia.core.ui.DisplayInfo;
import com.elmetia.core.ui.WindowController;
import com.elmetia.msgbox.MsgBoxPage;
import com.elmetia.promotion.KTPromoteManager;
import com.elmetia.promotion.KTPromotePosition;
import com.elmetia.promotion.ui.CloseAdView;

/** The SDK's entry point for the game. */
public class ElmeTia {
	/** Starts the SDK on the game's activity. */
	public static void start(Activity activity) {
		// An open window closes before the new activity becomes the SDK's context.
		WindowController.close();
		ContextHolder.setContext(activity);
		DisplayInfo.update(activity);
		KTPromoteManager.start(activity);
	}

	/** Opens the SDK window with the inbox, unless the SDK is switched off. */
	public static void show() {
		MsgBoxPage inbox = new MsgBoxPage(ContextHolder.getContext(), null, null);
		if (inbox.isAvailable()) {
			WindowController.pushPage(inbox);
		}
	}

	/**
	 * Leaves the SDK window: it shows the close-window ad when one is loaded, else it closes.
	 */
	public static void dismiss() {
		KTPromotePosition position = KTPromoteManager.positionById("ad_close_window");
		// The window closes first. The ad then opens as a new page only if the position has an
		// unexpired unit, and firstCache drops any expired ones on the way.
		WindowController.close();
		if (position != null && position.firstCache() != null) {
			WindowController.pushPage(new CloseAdView(ContextHolder.getContext(), null, null));
		}
	}
}
