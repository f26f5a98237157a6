/*
 * Shows a user profile page titled with the kt_user_profile string, whose content is a single text
 * view showing the user's id.
 */
package com.elmetia.topic.stick;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmetia.frame.BasePage;
import com.elmetia.model.UserParams;
import com.elmetia.sdk.R;

import java.util.HashMap;

/** A user's profile: the user of misc "mode" (UserParams). */
public class UserProfilePage extends BasePage {
	public UserProfilePage(Context context, Intent intent, HashMap<String, Object> misc) {
		super(context, intent, misc);
	}

	@Override
	protected String getTitle(Context context) {
		return context.getString(R.string.kt_user_profile);
	}

	@Override
	protected View createContentView(Context context) {
		TextView user = new TextView(context);
		// misc must hold a UserParams under "mode" by the time the content is built, or the cast
		// or the field read throws.
		user.setText(String.valueOf(((UserParams) misc.get("mode")).userId));
		return user;
	}
}
