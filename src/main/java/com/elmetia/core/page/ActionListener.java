package com.elmetia.core.page;

import android.view.View;

/** Hears a title bar button. */
public interface ActionListener {
	/**
	 * Gets the clicked button, whose id is its icon resource (see TitleBar).
	 */
	void onAction(View view);
}
