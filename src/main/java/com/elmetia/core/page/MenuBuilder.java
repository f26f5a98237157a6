package com.elmetia.core.page;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.elmetia.core.ListItem;
import com.elmetia.widget.popup.MenuItemListener;

/** Shows a menu resource as a popup at a list item. */
public class MenuBuilder {
	public static class Config {
		public int menuRes;
		public MenuItemListener.Callback listener;
	}

	/** Shows the menu at the item's row, or at the list without an item. */
	public static void show(Context context, View listView, ListItem item, Config config) {
		// Anchored at the item's view, which getView builds if it does not exist yet.
		PopupMenu menu = new PopupMenu(context, item != null ? item.getView(context) : listView);
		menu.inflate(config.menuRes);
		// One listener hears both the click and the dismissal, and passes them on to
		// config.listener.
		MenuItemListener listener = new MenuItemListener(config.listener);
		menu.setOnMenuItemClickListener(listener);
		menu.setOnDismissListener(listener);
		menu.show();
	}
}
