package com.elmetia.core.page;

import com.lanvotec.util.KTLog;

/** Logs what the player does in the pages. */
public class EventLogger {
	/**
	 * Only writes a debug line under the tag EventLogger.
	 */
	public static void log(String event) {
		KTLog.d("EventLogger", event);
	}
}
