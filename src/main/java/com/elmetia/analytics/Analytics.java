package com.elmetia.analytics;

import com.lanvotec.util.KTLog;

/** Logs which SDK page the player is on. */
public class Analytics {
	/**
	 * One shared instance, created when the class loads. setPage only logs.
	 */
	private static final Analytics instance = new Analytics();

	public static Analytics getInstance() {
		return instance;
	}

	public void setPage(int page) {
		KTLog.d("Analytics", "on page " + page);
	}
}
