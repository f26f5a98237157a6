package com.elmetia.core;

import com.lanvotec.util.KTLog;

/** Logs the pages the player sees. */
public class Tracker {
	/**
	 * fromGame only adds a suffix to the logged line.
	 */
	public static void trackPage(int page, boolean fromGame) {
		KTLog.d("Tracker", "page " + page + (fromGame ? " from the game" : ""));
	}
}
