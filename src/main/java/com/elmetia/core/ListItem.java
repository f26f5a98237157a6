package com.elmetia.core;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/** A row of a ListAdapterWrapper: it builds its view once and binds its data to it. */
public abstract class ListItem {
	protected ListAdapterWrapper adapter;
	private View view;

	public void attachTo(ListAdapterWrapper adapter) {
		this.adapter = adapter;
	}

	/**
	 * The view is built once per item and is bound again on every call.
	 */
	public View getView(Context context) {
		if (view == null) {
			view = createView(context);
		}
		bindView(view);
		return view;
	}

	protected abstract View createView(Context context);

	protected void bindView(View view) {
	}

	public abstract Object getData();

	/** Something happened to the item's data: e.g. 1, an invite was accepted. */
	public void handleCommand(int command, int arg, Object data) {
	}

	/** Shows the item's data again in its row. */
	public void refreshView(ListView listView) {
		// Before getView has built the view, there is nothing to bind.
		if (view != null) {
			bindView(view);
		}
	}
}
