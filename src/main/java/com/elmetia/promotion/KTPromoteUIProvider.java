package com.elmetia.promotion;

import android.content.Context;
import android.view.View;

import java.util.Map;

/** Builds a unit's views: [0] the whole, then its parts (see AdViewProvider). */
public interface KTPromoteUIProvider {
	/**
	 * Callers rely on the order, so index 0 must be the root view.
	 */
	View[] createViews(Context context, KTPromoteUnit unit, Map options);
}
