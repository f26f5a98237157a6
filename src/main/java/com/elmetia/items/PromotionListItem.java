package com.elmetia.items;

import android.content.Context;
import android.view.View;

import com.elmetia.core.ListItem;
import com.elmetia.core.page.PageInterface;
import com.elmetia.promotion.KTPromoteUnit;

/** A promotion unit's row: the unit's view, its impression logged when the row is built. */
public class PromotionListItem extends ListItem {
	private final KTPromoteUnit unit;

	public PromotionListItem(PageInterface page, KTPromoteUnit unit) {
		this.unit = unit;
	}

	@Override
	public Object getData() {
		return unit;
	}

	@Override
	protected View createView(Context context) {
		View view = unit.getView(context, null);
		// Each call of createView logs one impression.
		unit.logImpressed();
		// A unit without a view still gets an empty one, so this never returns null.
		return view != null ? view : new View(context);
	}
}
