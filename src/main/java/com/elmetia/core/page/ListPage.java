package com.elmetia.core.page;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetia.frame.BasePage;
import com.elmetia.network.api.RequestHelper;
import com.elmetia.result.MessageListResult;
import com.lanvotec.event.KTBaseEvent;
import com.lanvotec.notification.KTNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page with a list that loads page by page: the next page when the list is scrolled to its end,
 * all again on refresh. It shows a loading indicator, and its empty state (getEmptyStateIds) when
 * a load leaves the list empty. Its requests are cancelled when it pauses or is destroyed.
 */
public abstract class ListPage extends BasePage {
	/**
	 * A load that returns fewer messages than this ends paging (see updatePaging).
	 */
	private static final int PAGE_SIZE = 10;

	protected ListView listView;
	/**
	 * The ids of running requests, cancelled together by pauseRequests and onDestroy.
	 */
	private final List<Integer> requests = new ArrayList<Integer>();
	private final RefreshView refreshView = new RefreshView();
	private int currentPage;
	/**
	 * Starts true, so the first scroll to the end may load.
	 */
	private boolean hasMore = true;
	/**
	 * Blocks a second load while one runs. A subclass must call onLoadSuccess or onLoadFailure
	 * after each load, or scrolling never loads again.
	 */
	private boolean loading;
	private ProgressBar loadingView;

	/** The list's refresh state, shown by the loading indicator. */
	public class RefreshView {
		public void onRefreshComplete() {
			hideLoading();
		}
	}

	public ListPage(Context context, Intent intent, HashMap<String, Object> misc) {
		super(context, intent, misc);
	}

	/**
	 * The final overrides route BasePage's hooks to the subclass hooks below.
	 */
	@Override
	protected final void configurePage(PageConfig pageConfig) {
		configure(pageConfig);
	}

	protected void configure(PageConfig config) {
	}

	@Override
	public final String[] observedEvents() {
		return getEventNames();
	}

	protected String[] getEventNames() {
		return null;
	}

	@Override
	public final void onContentViewCreated(Context context, View contentView) {
		onViewCreated(context, contentView);
	}

	protected void onViewCreated(Context context, View view) {
	}

	@Override
	public final void onEvent(KTBaseEvent event) {
		// Only notifications reach onNotification; other events are dropped.
		if (event instanceof KTNotification) {
			onNotification((KTNotification) event);
		}
	}

	protected void onNotification(KTNotification notification) {
	}

	/** Loads the page after the list's last; the page numbers start at 0. */
	protected abstract void loadMessages();

	public abstract int[] getListViewIds();

	/** The empty state: {icon drawable or 0, text string}. */
	protected abstract int[] getEmptyStateIds();

	/** Takes the list: its end loads the next page, its empty view is the page's empty state. */
	protected void bindListView(ListView listView) {
		// empty[1] must be a string resource. An icon of 0 sets no drawable.
		int[] empty = getEmptyStateIds();
		TextView emptyView = new TextView(getPageContext());
		emptyView.setText(empty[1]);
		emptyView.setCompoundDrawablesWithIntrinsicBounds(0, empty[0], 0, 0);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
				// An empty list never loads by scrolling; the first load must come from
				// reloadData. e.g. first 3, visible 7, total 10 loads, because 3 + 7 >= 10.
				if (totalCount > 0 && firstVisible + visibleCount >= totalCount && hasMore && !loading) {
					loading = true;
					loadMessages();
				}
			}
		});
		// The ListView shows emptyView, and hides itself, while its adapter is empty.
		listView.setEmptyView(emptyView);
	}

	public void showLoading() {
		// Created once and added to the content view, which must be a ViewGroup.
		if (loadingView == null) {
			loadingView = new ProgressBar(getPageContext());
			((ViewGroup) getContentView()).addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public RefreshView getRefreshView() {
		return refreshView;
	}

	public int getPageSize() {
		return PAGE_SIZE;
	}

	/** The number of the page that the running load asks for. */
	public int getCurrentPage() {
		return currentPage;
	}

	public boolean isFirstPage(int pageNumber) {
		return pageNumber == 0;
	}

	/** After a load: a full page means there may be more; a failed load keeps the page. */
	protected void updatePaging(MessageListResult result, boolean error, int pageSize) {
		// With a page size of 10: 10 messages keep hasMore true (the next page may be empty), 7
		// set it false. A failure changes neither field.
		if (!error && result != null) {
			currentPage++;
			hasMore = result.getMessages().size() >= pageSize;
		}
	}

	protected void onLoadSuccess() {
		loading = false;
	}

	protected void onLoadFailure() {
		loading = false;
	}

	/** Loads the list again from its first page. */
	public void reloadData() {
		// Resets even while a load runs. loading is set first, so a scroll cannot start a second
		// load.
		currentPage = 0;
		hasMore = true;
		loading = true;
		loadMessages();
	}

	/** Refreshes the list, as a pull on it would, and shows its top, under a new title bar. */
	public void refreshPage() {
		if (getPageConfig().showTitleBar) {
			refreshTitleBar();
		}
		showLoading();
		for (int id : getListViewIds()) {
			View list = getContentView().findViewById(id);
			if (list instanceof ListView) {
				((ListView) list).setSelection(0);
			}
		}
		reloadData();
	}

	/** Keeps a request's id, so that the request is cancelled with the page's others. */
	public void addRequest(int requestId) {
		requests.add(requestId);
	}

	/**
	 * Cancels and forgets every request and lets scrolling load again. currentPage and hasMore are
	 * kept.
	 */
	public void pauseRequests(Context context) {
		for (int id : requests) {
			RequestHelper.cancel(id);
		}
		requests.clear();
		loading = false;
	}

	/** Lets a subclass adjust a menu before it shows. */
	protected void configureMenu(MenuBuilder.Config config) {
	}

	@Override
	public void onDestroy(Context context) {
		// Requests are cancelled before BasePage tears the page down.
		pauseRequests(context);
		super.onDestroy(context);
	}
}
