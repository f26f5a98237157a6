/*
 * Shows a group page titled with the kt_group string, whose content is a single text view showing
 * the group's id.
 */
package com.elmetia.topic.stick;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmetia.frame.BasePage;
import com.elmetia.model.GroupParams;
import com.elmetia.sdk.R;

import java.util.HashMap;

/** A group's page: the group of misc "mode" (GroupParams). */
public class GroupPage extends BasePage {
	public GroupPage(Context context, Intent intent, HashMap<String, Object> misc) {
		super(context, intent, misc);
	}

	@Override
	protected String getTitle(Context context) {
		return context.getString(R.string.kt_group);
	}

	@Override
	protected View createContentView(Context context) {
		TextView group = new TextView(context);
		// misc must hold a GroupParams under "mode" by the time the content is built, or the cast
		// or the field read throws.
		group.setText(((GroupParams) misc.get("mode")).groupId);
		return group;
	}
}
