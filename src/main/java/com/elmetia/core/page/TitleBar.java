/*
 * Builds a page's title bar as a horizontal LinearLayout. Callers fill a Builder with a title, a
 * compact flag and paired buttons, then pass it to create. Whether a back button appears depends
 * on the page's config. The compact flag reduces the minimum height from 56 to 40 dp and the title
 * size from 20 to 16.
 */
package com.elmetia.core.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.ui.WindowController;
import com.elmetia.frame.BasePage;
import com.elmetia.sdk.R;
import com.lanvotec.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's title bar: a back button when the page allows going back, the title, and the page's
 * buttons. Its background is a GradientDrawable in the theme's title bar colour.
 */
public class TitleBar {
	public static class Builder {
		public String title;
		public boolean compact;
		/**
		 * addButton keeps the icons and listeners in step, so index i pairs each icon with its
		 * listener.
		 */
		final List<Integer> icons = new ArrayList<Integer>();
		final List<ActionListener> listeners = new ArrayList<ActionListener>();

		public void addButton(int icon, ActionListener listener) {
			icons.add(icon);
			listeners.add(listener);
		}
	}

	public static View create(Context context, BasePage page, Builder builder) {
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setMinimumHeight(SysUtils.dip2px(context, builder.compact ? 40 : 56));
		GradientDrawable background = new GradientDrawable();
		background.setColor(context.getResources().getColor(R.color.kt_theme_titlebar_background));
		bar.setBackground(background);

		// WindowController.back checks backEnabled again on the top page, so a click does nothing
		// if that page disallows going back.
		if (page.getPageConfig().backEnabled) {
			Button back = new Button(context);
			back.setId(R.id.kt_back);
			back.setText(R.string.kt_back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					WindowController.back();
				}
			});
			bar.addView(back);
		}

		TextView title = new TextView(context);
		title.setText(builder.title);
		title.setTextColor(Color.WHITE);
		title.setTextSize(builder.compact ? 16 : 20);
		title.setPadding(SysUtils.dip2px(context, 12), 0, 0, 0);
		// A width of zero with weight 1 makes the title take the remaining width, which pushes the
		// buttons to the bar's end.
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		// Buttons follow the title in the order addButton was called; two buttons with the same
		// icon share an id, so findViewById finds the first.
		for (int i = 0; i < builder.icons.size(); i++) {
			ImageButton button = new ImageButton(context);
			// a button takes its icon's id, so that it can be found in the bar
			button.setId(builder.icons.get(i));
			button.setImageResource(builder.icons.get(i));
			// A final local, so the click listener below captures this button's own listener.
			final ActionListener listener = builder.listeners.get(i);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onAction(view);
				}
			});
			bar.addView(button);
		}
		return bar;
	}
}
