package com.elmetia.core.page;

import com.elmetia.core.ListItem;

/** A page whose list items hand it their actions. */
public interface PageInterface {
	/**
	 * Items call this to hand their action to the page that holds them.
	 */
	void onItemAction(ListItem item, int command, Object data);

	/** Whether the page may be shown now. */
	boolean isAvailable();
}
