/*
 * Passes a PopupMenu's item clicks and its dismissal to one Callback, handing it this listener so
 * that one callback can tell several menus apart.
 */
package com.elmetia.widget.popup;

import android.view.MenuItem;
import android.widget.PopupMenu;

/** Passes a popup menu's clicks and dismissal to its callback. */
public class MenuItemListener implements PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
	public interface Callback {
		void onDismiss(MenuItemListener menuItemListener);

		void onItemClick(MenuItemListener menuItemListener, MenuItem menuItem);
	}

	private final Callback callback;

	public MenuItemListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		callback.onItemClick(this, item);
		// Returning true marks every click as handled by this listener.
		return true;
	}

	@Override
	public void onDismiss(PopupMenu menu) {
		callback.onDismiss(this);
	}
}
