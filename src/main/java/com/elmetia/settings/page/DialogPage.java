/*
 * Builds the settings page on BasePage, passing the constructor's arguments through unchanged and
 * supplying only its title, read from the kt_settings string resource.
 */
package com.elmetia.settings.page;

import android.content.Context;
import android.content.Intent;

import com.elmetia.frame.BasePage;
import com.elmetia.sdk.R;

import java.util.HashMap;

/** The SDK's settings page. */
public class DialogPage extends BasePage {
	public DialogPage(Context context, Intent intent, HashMap<String, Object> misc) {
		super(context, intent, misc);
	}

	@Override
	protected String getTitle(Context context) {
		return context.getString(R.string.kt_settings);
	}
}
