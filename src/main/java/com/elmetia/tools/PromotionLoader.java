package com.elmetia.tools;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.ui.WindowController;
import com.elmetia.promotion.KTPromotePosition;
import com.elmetia.promotion.KTPromoteStrategy;
import com.elmetia.promotion.KTPromoteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Gives the pages that show promotions their units, and runs the positions' strategies. */
public class PromotionLoader {
	/** Per position, the units handed to the pages since its last release. */
	private static final Map<KTPromotePosition, List<KTPromoteUnit>> handedOut = new HashMap<KTPromotePosition, List<KTPromoteUnit>>();

	/**
	 * Gives a page of a list the position's loaded unit, unless the list already has it (or a unit
	 * reused from it) or the page has no messages; the listener hears the page's units. A list
	 * loaded from its first page is a new list.
	 *
	 * @param pageWidth the list's width in dp (unused)
	 */
	public static void load(KTPromotePosition position, int pageNumber, int messageCount, int pageWidth,
			KTPromotePosition.BatchLoadListener listener) {
		// Page 0 starts a new list, so the units handed to the old list are released and may be
		// shown again.
		if (pageNumber == 0 && position != null) {
			release(position);
		}
		List<KTPromoteUnit> units = new ArrayList<KTPromoteUnit>();
		// An empty page or a null position gets no unit, but the listener is still called.
		KTPromoteUnit unit = position == null || messageCount == 0 ? null : position.firstCache();
		if (unit != null) {
			if (!handedOut.containsKey(position)) {
				handedOut.put(position, new ArrayList<KTPromoteUnit>());
			}
			boolean shown = false;
			// Only one copy per list. A unit reused from a unit already handed out is held back
			// too.
			for (KTPromoteUnit given : handedOut.get(position)) {
				shown |= given == unit || unit.isReusedFromUnit(given);
			}
			if (!shown) {
				handedOut.get(position).add(unit);
				units.add(unit);
			}
		}
		// Always called, with an empty list when no unit was added.
		listener.onBatchLoadFinish(new KTPromotePosition.PageLoadInfo(pageNumber, messageCount, units));
	}

	/** Whether a page still shows the unit. */
	public static boolean isShown(KTPromoteUnit unit) {
		// False after release, or before the position's first load.
		List<KTPromoteUnit> units = handedOut.get(unit.getPosition());
		return units != null && units.contains(unit);
	}

	/**
	 * The page has gone, or its list is new: the position's units drop their views and may be
	 * handed out again.
	 */
	public static void release(KTPromotePosition position) {
		// Removed first, so isShown is already false while onDeactivated runs.
		handedOut.remove(position);
		position.onDeactivated();
	}

	/**
	 * Shows the seconds left of a DelayClose in the countdown and closes the window when they run
	 * out; the close view closes it at any time.
	 */
	public static void startCountdown(final KTPromoteStrategy.DelayClose delayClose, final TextView countdown, View close) {
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WindowController.close();
			}
		});
		countdown.setVisibility(View.VISIBLE);
		// Runs on the main looper because it touches views. The first tick runs at once.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			// Each runnable keeps its own counter, so every startCountdown call counts down on its
			// own.
			private int secondsLeft = delayClose.timeAsSeconds;

			@Override
			public void run() {
				// Once the countdown is off the window, the loop stops without closing the window.
				if (!countdown.isAttachedToWindow()) {
					return;
				}
				if (secondsLeft <= 0) {
					WindowController.close();
					return;
				}
				// Shows the value, then decrements it. From 3, it shows 3, 2, 1, then closes one
				// second after 1.
				countdown.setText(String.valueOf(secondsLeft--));
				handler.postDelayed(this, 1000);
			}
		});
	}
}
