package com.elmetia.frame;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.core.page.TitleBar;
import com.elmetia.core.ui.WindowController;
import com.lanvotec.event.KTBaseEvent;
import com.lanvotec.notification.KTNotificationCenter;

import java.util.HashMap;

/**
 * A page of the SDK window. WindowController builds it (configurePage, createTitleBar,
 * createContentView, onContentViewCreated, applyTheme), lays it out, and tells it of showing,
 * pausing, closing and destruction. The events it observes reach onEvent while it lives.
 */
public abstract class BasePage implements KTNotificationCenter.Observer {
	protected final Context context;
	protected final Intent intent;
	protected final HashMap<String, Object> misc;
	private final PageConfig pageConfig = new PageConfig();
	private View titleBarView;
	private View contentView;
	private boolean laidOut;
	private boolean destroyed;

	public static class PageConfig extends com.elmetia.ui.config.PageConfig {
		public boolean backEnabled = true;
	}

	public BasePage(Context context, Intent intent, HashMap<String, Object> misc) {
		this.context = context;
		this.intent = intent;
		this.misc = misc;
	}

	/** Builds the page's views; WindowController calls it once the window is up. */
	public void build() {
		// configurePage runs first because showTitleBar and layoutId are read from the config
		// right after it.
		configurePage(pageConfig);
		if (pageConfig.showTitleBar) {
			titleBarView = createTitleBar(context);
		}
		// This may be null when layoutId is 0 and createContentView is not overridden.
		contentView = createContentView(context);
		onContentViewCreated(context, contentView);
		prepareLayout();
		applyTheme(context);
		// Observers are added only after the views exist. Null means the page observes nothing.
		String[] events = observedEvents();
		if (events != null) {
			for (String event : events) {
				KTNotificationCenter.addObserver(event, this);
			}
		}
	}

	protected void configurePage(PageConfig pageConfig) {
	}

	public String[] observedEvents() {
		return null;
	}

	/** A title bar with the page's title. */
	protected View createTitleBar(Context context) {
		TitleBar.Builder builder = new TitleBar.Builder();
		builder.title = getTitle(context);
		return TitleBar.create(context, this, builder);
	}

	/** Puts up a title bar freshly created, in the old one's place. */
	protected void refreshTitleBar() {
		// This needs a title bar made by build: with showTitleBar false, titleBarView is null
		// here.
		View old = titleBarView;
		titleBarView = createTitleBar(context);
		ViewGroup parent = (ViewGroup) old.getParent();
		if (parent != null) {
			// The new bar takes the old one's index and layout params, so it sits exactly where
			// the old one was.
			int index = parent.indexOfChild(old);
			parent.removeViewAt(index);
			parent.addView(titleBarView, index, old.getLayoutParams());
		}
	}

	protected String getTitle(Context context) {
		return null;
	}

	/** The page's layout (PageConfig.layoutId), or no content. */
	protected View createContentView(Context context) {
		return pageConfig.layoutId == 0 ? null : LayoutInflater.from(context).inflate(pageConfig.layoutId, null);
	}

	public void onContentViewCreated(Context context, View contentView) {
	}

	/** Puts the title bar and the content in the window, once. */
	protected void prepareLayout() {
		// laidOut keeps a second call from handing the views to WindowController again.
		if (!laidOut) {
			laidOut = true;
			WindowController.setPageViews(titleBarView, contentView);
		}
	}

	public void applyTheme(Context context) {
	}

	public void onEvent(KTBaseEvent event) {
	}

	public void onShow() {
	}

	public void onPause(Context context) {
	}

	/** The window closes while the page is shown. */
	public void onClose(Context context) {
	}

	public void onDestroy(Context context) {
		// This drops the page from every event it observes; isDestroyed reports true from here on.
		destroyed = true;
		KTNotificationCenter.removeObserver(this);
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public PageConfig getPageConfig() {
		return pageConfig;
	}

	public View getTitleBarView() {
		return titleBarView;
	}

	public View getContentView() {
		return contentView;
	}

	public Context getPageContext() {
		return context;
	}

	public void pushPage(Context context, BasePage page) {
		WindowController.pushPage(page);
	}
}
