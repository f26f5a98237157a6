package com.elmetia.core;

import android.content.Context;

/** Holds the game's activity that the SDK was started with. */
public class ContextHolder {
	/**
	 * Null until setContext is called. WindowController casts it to Activity.
	 */
	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		ContextHolder.context = context;
	}
}
