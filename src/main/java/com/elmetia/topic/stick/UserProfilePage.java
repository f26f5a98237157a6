package com.elmetia.topic.stick;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.page.TitleBar;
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
    protected View createTitleBar(Context context) {
        TitleBar.Builder builder = new TitleBar.Builder();
        builder.title = context.getString(R.string.kt_user_profile);
        return TitleBar.create(context, this, builder);
    }

    @Override
    protected View createContentView(Context context) {
        TextView user = new TextView(context);
        user.setText(String.valueOf(((UserParams) misc.get("mode")).userId));
        return user;
    }
}
