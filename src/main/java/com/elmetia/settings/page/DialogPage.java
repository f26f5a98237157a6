package com.elmetia.settings.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmetia.core.page.TitleBar;
import com.elmetia.frame.BasePage;
import com.elmetia.sdk.R;

import java.util.HashMap;

/** The SDK's settings page. */
public class DialogPage extends BasePage {
    public DialogPage(Context context, Intent intent, HashMap<String, Object> misc) {
        super(context, intent, misc);
    }

    @Override
    protected View createTitleBar(Context context) {
        TitleBar.Builder builder = new TitleBar.Builder();
        builder.title = context.getString(R.string.kt_settings);
        return TitleBar.create(context, this, builder);
    }
}
