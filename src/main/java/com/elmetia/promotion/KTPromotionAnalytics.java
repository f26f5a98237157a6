/*
 * Writes a debug log line for each promotion impression or click, naming the position's id, the
 * unit's ad network and its unit id.
 */
package com.elmetia.promotion;

import com.lanvotec.util.KTLog;

/** Logs what the player saw and clicked of the promotions. */
public class KTPromotionAnalytics {
	private static final String TAG = "KTPromotionAnalytics";

	public static void logPromoterImpressed(KTPromotePosition position, KTPromoteUnit unit) {
		KTLog.d(TAG, "impressed " + describe(position, unit));
	}

	public static void logPromoterClicked(KTPromotePosition position, KTPromoteUnit unit) {
		KTLog.d(TAG, "clicked " + describe(position, unit));
	}

	/**
	 * Only the position may be null (its id then prints as "null"); the unit must not be null.
	 */
	private static String describe(KTPromotePosition position, KTPromoteUnit unit) {
		return (position == null ? null : position.configuration.positionId) + " " + unit.adNetwork() + " " + unit.getUnitId();
	}
}
