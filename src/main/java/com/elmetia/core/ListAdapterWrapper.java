/*
 * Adapts a caller's ArrayList of ListItems for a ListView and keeps that list itself rather than a
 * copy. clearItems and removeItem therefore change the caller's list, and refresh has to follow
 * them before the view redraws. Each row's view comes from its ListItem.
 */
package com.elmetia.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/** The adapter of a list of ListItems; it shows the very list it is given. */
public class ListAdapterWrapper extends BaseAdapter {
	private final Context context;
	private final ArrayList<ListItem> items;

	public ListAdapterWrapper(Context context, ListView listView, ArrayList<ListItem> items) {
		this.context = context;
		this.items = items;
		for (ListItem item : items) {
			// Every item learns its adapter here; items added to the list later are not attached.
			item.attachTo(this);
		}
	}

	/** The list view's ListAdapterWrapper, or null. */
	public static ListAdapterWrapper from(ListView listView) {
		// Returns null when the list has no adapter or has one of another type.
		return listView.getAdapter() instanceof ListAdapterWrapper ? (ListAdapterWrapper) listView.getAdapter() : null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// An item's id is its position, so ids shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each ListItem caches its own view and rebinds it on every call.
		return items.get(position).getView(context);
	}

	public void clearItems() {
		items.clear();
	}

	public void removeItem(ListItem item) {
		// Does nothing if the item is absent; call refresh afterwards.
		items.remove(item);
	}

	public void refresh() {
		notifyDataSetChanged();
	}
}
