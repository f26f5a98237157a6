package com.elmetia.core.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.ContextHolder;
import com.elmetia.frame.BasePage;
import com.elmetia.open.ElmeTia;
import com.elmetia.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK window: a layer over the game's activity, in its decor view, that shows the top page of
 * a stack (its title bar above its content), with the views kt_countdown and kt_close above them,
 * hidden until a page uses them. Back pops the top page when it allows going back, and leaves the
 * window (ElmeTia.dismiss) from the last one; the page shown again hears onShow.
 */
public class WindowController {
	/**
	 * One window per process. window is null while it is closed.
	 */
	private static FrameLayout window;
	private static LinearLayout pageArea;
	private static final List<BasePage> pages = new ArrayList<BasePage>();

	public static Activity getActivity() {
		// The stored context must be an Activity, or the cast throws.
		return (Activity) ContextHolder.getContext();
	}

	/** Opens the window over the game's activity, if it is not open. */
	public static void open() {
		// Calling open again while the window is open does nothing.
		if (window != null) {
			return;
		}
		Activity activity = getActivity();
		window = new FrameLayout(activity);
		window.setId(R.id.kt_window);
		window.setBackgroundColor(Color.WHITE);
		// Clickable, so touches on the window do not fall through to the game beneath.
		window.setClickable(true);
		// With requestFocus below, this lets the key listener hear Back while in touch mode.
		window.setFocusableInTouchMode(true);
		window.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Acts only on release, but consumes both the press and the release of Back so the
				// activity does not handle it too. Other keys pass on.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					back();
				}
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		pageArea = new LinearLayout(activity);
		pageArea.setOrientation(LinearLayout.VERTICAL);
		window.addView(pageArea, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		LinearLayout corner = new LinearLayout(activity);
		corner.setGravity(Gravity.CENTER_VERTICAL);
		TextView countdown = new TextView(activity);
		countdown.setId(R.id.kt_countdown);
		countdown.setTextColor(Color.WHITE);
		countdown.setVisibility(View.GONE);
		corner.addView(countdown);
		Button close = new Button(activity);
		close.setId(R.id.kt_close);
		close.setText(R.string.kt_close_window);
		close.setVisibility(View.GONE);
		corner.addView(close);
		// Added after pageArea, so the corner is drawn above every page.
		window.addView(corner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

		((ViewGroup) activity.getWindow().getDecorView()).addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		window.requestFocus();
	}

	/** Opens the window if needed and shows the page above the others. */
	public static void pushPage(BasePage page) {
		// The page is added before build, so it is already the top while it sets its views.
		open();
		if (!pages.isEmpty()) {
			top().onPause(page.getPageContext());
		}
		pages.add(page);
		page.build();
	}

	/** Called by a page while it is built: its views become the window's. */
	public static void setPageViews(View titleBar, View content) {
		// Only the views are removed. Each page keeps its own, so back can show them again.
		pageArea.removeAllViews();
		if (titleBar != null) {
			pageArea.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		if (content != null) {
			// Height 0 with weight 1: the content fills what the title bar leaves.
			pageArea.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/**
	 * Only while the window is open; window is null otherwise.
	 */
	public static void setWindowColor(int color) {
		window.setBackgroundColor(color);
	}

	/** Pops the top page if it allows going back; the last one leaves the window. */
	public static void back() {
		// A top page that does not allow going back ignores Back, even as the last page.
		if (pages.isEmpty() || !top().getPageConfig().backEnabled) {
			return;
		}
		// The last page is not popped here; leaving goes through ElmeTia.dismiss.
		if (pages.size() == 1) {
			ElmeTia.dismiss();
			return;
		}
		// The popped page is destroyed before the one below is shown and hears onShow.
		BasePage page = pages.remove(pages.size() - 1);
		page.onDestroy(page.getPageContext());
		BasePage shown = top();
		setPageViews(shown.getTitleBarView(), shown.getContentView());
		shown.onShow();
	}

	/** Closes the window: the shown page hears onClose, and every page is destroyed. */
	public static void close() {
		if (window == null) {
			return;
		}
		// Only the shown page hears onClose. Then every page is destroyed, top first.
		if (!pages.isEmpty()) {
			top().onClose(top().getPageContext());
		}
		for (int i = pages.size() - 1; i >= 0; i--) {
			pages.get(i).onDestroy(pages.get(i).getPageContext());
		}
		pages.clear();
		((ViewGroup) window.getParent()).removeView(window);
		window = null;
		pageArea = null;
	}

	/**
	 * Throws on an empty stack, so callers check pages first.
	 */
	private static BasePage top() {
		return pages.get(pages.size() - 1);
	}
}
