/*
 * Inbox list page that loads the user's messages in pages, shows them in a list with promotion
 * units mixed in, and handles per-item actions. On view creation, loadMessages first asks the
 * server for a starting message id when lastMsgId is 0, then requestMessageList fetches a page
 * keyed by lastMsgId. Each result is wrapped as list items. showMessages either installs a new
 * adapter (first page) or appends to the shared messages list, then inserts ads and marks unread
 * entries read. Row events reach onItemAction as numeric commands, which open, delete, follow or
 * dismiss the message. onShow resets the cursor and reloads while needReload is false.
 */
package com.elmetia.msgbox;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.Preferences;
import com.lanvotec.util.SysUtils;
import com.elmetia.account.LoginUtil;
import com.elmetia.topic.stick.GroupPage;
import com.elmetia.topic.stick.UserProfilePage;
import com.elmetia.core.ContextHolder;
import com.elmetia.core.GlobalState;
import com.elmetia.core.ListAdapterWrapper;
import com.elmetia.core.ListItem;
import com.elmetia.core.MessageManager;
import com.elmetia.core.SessionManager;
import com.elmetia.core.Tracker;
import com.elmetia.core.api.MessageApi;
import com.elmetia.core.page.ActionListener;
import com.elmetia.core.ui.DisplayInfo;
import com.elmetia.core.page.EventLogger;
import com.elmetia.core.page.ListPage;
import com.elmetia.core.page.LoginChecker;
import com.elmetia.core.page.MenuBuilder;
import com.elmetia.core.page.PageInterface;
import com.elmetia.core.page.TitleBar;
import com.elmetia.items.MessageListItem;
import com.elmetia.items.PromotionListItem;
import com.elmetia.model.GroupParams;
import com.elmetia.model.ImageData;
import com.elmetia.model.MessageEntry;
import com.elmetia.model.MessageInfo;
import com.elmetia.model.UserParams;
import com.elmetia.open.KTError;
import com.elmetia.open.ElmeTia;
import com.elmetia.promotion.KTPromoteManager;
import com.elmetia.promotion.KTPromotePosition;
import com.elmetia.promotion.KTPromoteUnit;
import com.elmetia.relation.RelationHelper;
import com.elmetia.result.MessageListResult;
import com.elmetia.sdk.R;
import com.elmetia.settings.page.DialogPage;
import com.elmetia.tools.PromotionLoader;
import com.elmetia.tools.ToastUtil;
import com.elmetia.ui.config.PageConfig;
import com.elmetia.widget.popup.MenuItemListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgBoxPage extends ListPage implements PageInterface {
	/**
	 * Paging cursor passed to requestMessages. 0 means "start over" and triggers queryLastMsgId
	 * first. After each successful page it is replaced by the server's lastMsgId.
	 */
	private int lastMsgId = 0;
	/**
	 * Looked up by id in the constructor; onDestroy checks it for null before releasing it.
	 */
	KTPromotePosition adPosition;
	private boolean needReload;
	/**
	 * Backing list handed to the adapter on the first page. Later pages and promotion units are
	 * inserted into this same list, so the adapter sees them after a refresh.
	 */
	private ArrayList<ListItem> messages;

	public MsgBoxPage(final Context context, final Intent intent,
			final HashMap<String, Object> misc) {
		super(context, intent, misc);
		com.elmetia.analytics.Analytics.getInstance().setPage(1);
		Tracker.trackPage(1,
				false);
		adPosition = KTPromoteManager.positionById("ad_inbox_list");
	}

	@Override
	protected void configure(final PageConfig config) {
		super.configure(config);
		config.layoutId = R.layout.lanvotec_msgbox_layout;
		config.name = "inbox";
		config.showTitleBar = true;
	}

	@Override
	protected String[] getEventNames() {
		// A logged-out page subscribes only to the login status event, so onNotification can
		// refresh the page once the user logs in.
		if (GlobalState.loggedIn) {
			return super.getEventNames();
		} else {
			return new String[] { "kt.loginstatus.changed" };
		}
	}

	@Override
	protected void onViewCreated(final Context context, final View view) {
		super.onViewCreated(context, view);
		EventLogger.log("action-open-msgbox");
		listView = (ListView) view.findViewById(R.id.lanvotec_msgbox_listview);
		bindListView(listView);
		// The loading indicator is hidden again in requestMessageList's callback, unless the page
		// was destroyed first.
		showLoading();
		loadMessages();
	}

	@Override
	protected View createTitleBar(final Context context) {
		final TitleBar.Builder builder = new TitleBar.Builder();
		builder.title = context.getString(R.string.kt_inbox);
		// Logged-in users get a clear-all button; logged-out users get a settings button only when
		// settings are enabled.
		if (GlobalState.loggedIn) {
			if (GlobalState.compactMode) {
				builder.compact = true;
			}
			builder.addButton(R.drawable.lanvotec_icon_delete,
					new ActionListener() {
						@Override
						public final void onAction(final View view) {
							final ListView lv = (ListView) getContentView()
									.findViewById(
											R.id.lanvotec_msgbox_listview);
							String msg = context
									.getString(R.string.kt_warning_clear_all_messages);
							// The confirm dialog appears only when the list has at least one item;
							// tapping on an empty list does nothing.
							if (lv != null
									&& ListAdapterWrapper.from(lv) != null
									&& ListAdapterWrapper.from(lv).getCount() > 0) {
								com.elmetia.dialog.DialogHelper.showConfirm(context, null,
										msg, R.string.kt_clear,
										R.string.kt_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The page may have been destroyed while the dialog
												// was open, and the login is checked again before
												// the request is sent.
												if (!isDestroyed()) {
													if (LoginChecker
															.checkLogin(MsgBoxPage.this,
																	null)) {
														showLoading();
														int req = MessageApi
																.clearMessages(new KTNetRequestAdapter() {
																	@Override
																	public void onNetRequestComplete(
																			final KTNetRequest req,
																			final boolean success,
																			final Object result,
																			final Object context) {
																		hideLoading();
																		// On success, items are cleared locally instead of
																		// reloading from the server.
																		if (success) {
																			final ListAdapterWrapper adapter = ListAdapterWrapper
																					.from(lv);
																			adapter.clearItems();
																			adapter.refresh();
																		} else {
																			LoginChecker
																					.showError(context);
																		}
																	}
																});
														addRequest(req);
													}
												}
											}
										}, true);
							}
						}

					});
		} else {
			if (LoginUtil.isSettingsEnabled()) {
				builder.addButton(R.drawable.lanvotec_setting_btn_icon,
						new ActionListener() {
							@Override
							public void onAction(final View view) {
								DialogPage page = new DialogPage(context, null,
										null);
								pushPage(context, page);
							}
						});
			}
		}
		return TitleBar.create(context, this, builder);
	}

	@Override
	public void onDestroy(final Context context) {
		Tracker.trackPage(1,
				false);
		messages = null;
		// Session page and item caches are cleared together with the message list when the inbox
		// closes.
		SessionManager.pageCache.clear();
		SessionManager.itemCache.clear();
		if (adPosition != null) {
			PromotionLoader.release(adPosition);
		}
		super.onDestroy(context);
	}

	@Override
	protected void loadMessages() {
		// With no cursor, the stored "kt_query_last_msgid" preference (default "0") is sent to the
		// server. MessageManager receives the answer, and the list is requested whether or not
		// that call succeeded.
		if (lastMsgId == 0) {
			final int req = MessageApi
					.queryLastMsgId(Preferences.getPreferences(ContextHolder.getContext()).getString(
							"kt_query_last_msgid", "0"),
							new KTNetRequestAdapter() {
								@Override
								public void onNetRequestComplete(
										final KTNetRequest req,
										final boolean result,
										final Object object,
										final Object context) {
									MessageManager.getInstance().onLastMsgIdResult(result,
											object, context);
									requestMessageList();
								}
							});
			addRequest(req);
		} else {
			requestMessageList();
		}
	}

	/* Server Requests */

	private void requestMessageList() {
		final int pageSize = getPageSize();
		final int req = MessageApi
				.requestMessages(lastMsgId, pageSize,
						new KTNetRequestAdapter() {
							@Override
							public void onNetRequestComplete(
									final KTNetRequest req,
									final boolean result,
									final Object object, final Object context) {
								// Returns before touching any views, so a destroyed page leaves
								// the loading state as it was.
								if (isDestroyed()) {
									return;
								}
								// The page number is read before updatePaging runs, so
								// showMessages can tell the first page from a later one.
								int pageNumber = getCurrentPage();
								hideLoading();
								getRefreshView().onRefreshComplete();
								MessageListResult realResult = null;
								if (result) {
									realResult = (MessageListResult) object;
									if (realResult != null) {
										ArrayList<MessageEntry> entries = realResult
												.getMessages();
										// The server's cursor string must be numeric; otherwise
										// parseInt throws.
										lastMsgId = Integer
												.parseInt(realResult.lastMsgId);
										showMessages(
												wrapMessages(entries),
												pageNumber);
										markMessagesRead(entries);
									}
									onLoadSuccess();
								} else {
									// On failure the error travels in the context argument as a
									// KTError, not in the result object.
									final KTError error = (KTError) context;
									final int errorCode = error.code;
									KTLog.d("YpMsgBoxListPage",
											"requestMessageList failed, errorCode = "
													+ errorCode);
									ToastUtil.show(error.description);
									onLoadFailure();
								}

								// Runs on both paths; on failure realResult is null and the second
								// argument is true.
								updatePaging(realResult, !result, pageSize);
							}
						});
		addRequest(req);
	}

	private ArrayList<ListItem> wrapMessages(
			final ArrayList<MessageEntry> messages) {
		// A null entry list yields an empty item list.
		int entryCount = messages == null ? 0 : messages.size();
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		for (int i = 0; i < entryCount; ++i) {
			final MessageEntry entry = messages.get(i);
			// Every entry is cast to MessageInfo, so the server list must contain only that type.
			MessageListItem item = new MessageListItem(this, (MessageInfo) entry);
			list.add(item);
		}
		return list;
	}

	/**
	 * Removes the item; it is called after a successful server delete.
	 */
	public void removeMessage(final MessageListItem message) {
		final ListView lv = (ListView) getContentView().findViewById(
				R.id.lanvotec_msgbox_listview);
		if (lv != null) {
			final ListAdapterWrapper adapter = ListAdapterWrapper.from(lv);
			adapter.removeItem(message);
			adapter.refresh();
		}
	}

	private void showMessages(ArrayList<ListItem> messages, int pageNumber) {
		needReload = false;
		final ListView lv = (ListView) getContentView().findViewById(
				R.id.lanvotec_msgbox_listview);
		// The first page replaces this.messages and creates a new adapter. Later pages attach each
		// item to the existing adapter, append it to this.messages, then refresh once.
		if (isFirstPage(pageNumber)) {
			this.messages = messages;
			ListAdapterWrapper adapter = new ListAdapterWrapper(getPageContext(), lv,
					this.messages);
			lv.setAdapter(adapter);
		} else {
			final ListAdapterWrapper adapter = ListAdapterWrapper.from(lv);
			int msgCount = messages == null ? 0 : messages.size();
			for (int i = 0; i < msgCount; ++i) {
				ListItem messageItem = messages.get(i);
				messageItem.attachTo(adapter);
				this.messages.add(messageItem);
			}
			adapter.refresh();

		}
		// messageCount is the size of this batch only, not the whole list.
		loadPromotionUnits(pageNumber, messages.size());
	}

	private void loadPromotionUnits(final int pageNumber,
			final int messageCount) {
		// The screen width is converted from pixels to dip before it is passed to the loader.
		int pageWidth = SysUtils.px2dip(ContextHolder.getContext(),
				DisplayInfo.screenRect.width());
		PromotionLoader.load(adPosition, pageNumber, messageCount,
				pageWidth, new KTPromotePosition.BatchLoadListener() {
					@Override
					public void onBatchLoadFinish(
							KTPromotePosition.PageLoadInfo info) {
						// Nothing happens when the batch has no data. Otherwise insertion is
						// posted to the UI thread through the context, which is cast to Activity.
						if (info.hasData()) {
							if (isDestroyed()) {
								return;
							}
							((Activity) ContextHolder.getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Promotion items are inserted straight into the
											// shared messages list, which is why
											// notifyDataSetChanged follows.
											adPosition
													.insertUnitsToList(
															messages,
															info,
															new KTPromotePosition.UnitUIProvider() {
																@Override
																public Object unitUIItem(
																		KTPromoteUnit unit) {
																	// A null unit produces no list item.
																	if (unit != null) {
																		return new PromotionListItem(
																				null,
																				unit);
																	} else {
																		return null;
																	}
																}

																@Override
																public Class unitClass() {
																	return PromotionListItem.class;
																}
															});
											final ListAdapterWrapper adapter = ListAdapterWrapper
													.from(listView);
											adapter.notifyDataSetChanged();
										} // end run of UI thread
									});
						}
					}
				});
	}

	/**
	 * Builds a comma-prefixed id list of unread entries (readState "0"). For example, unread ids 5
	 * and 9 give ",5,9". The call is skipped when none are unread, and no result listener is
	 * attached.
	 */
	private void markMessagesRead(final ArrayList<MessageEntry> entries) {
		int count = entries.size();
		String ids = "";
		for (int i = 0; i < count; i++) {
			final MessageEntry entry = entries.get(i);
			MessageInfo message = (MessageInfo) entry;
			String st = message.readState;
			String id = message.id;
			if (st != null && id != null && st.equals("0")) {// unread
				ids += "," + id;
			}
		}
		if (!TextUtils.isEmpty(ids)) {
			MessageApi.markRead(ids, null);
		}
	}

	@Override
	public void onPause(final Context context) {
		pauseRequests(context);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Resets the cursor so the reload starts from the newest messages.
		if (!needReload) {
			lastMsgId = 0;
			reloadData();
		} else {
			getRefreshView().onRefreshComplete();
		}
	}

	private void deleteMessage(final ListItem item, final MessageInfo message) {
		// The delete is sent only after the login check passes; the row is removed locally only
		// when the server reports success.
		if (LoginChecker.checkLogin(this,
				null)) {
			showLoading();
			int req = MessageApi
					.deleteMessage(message.id,
							new KTNetRequestAdapter() {

								@Override
								public void onNetRequestComplete(
										final KTNetRequest req,
										final boolean result,
										final Object object, final Object context) {
									hideLoading();
									if (result) {
										removeMessage((MessageListItem) item);
									} else {
										LoginChecker.showError(context);
									}
								}

							});
			addRequest(req);
		}
	}

	private void handleInviteAction(final ListItem item,
			final MessageInfo message) {
		// Accepts the invite (true); on success the row is told to handle command 1.
		RelationHelper.respondInvite(this, message.id,
				true, new KTNetRequestAdapter() {
					@Override
					public void onNetRequestComplete(final KTNetRequest req,
							final boolean result, final Object object,
							final Object context) {
						if (!isDestroyed()) {
							if (result) {
								item.handleCommand(1,
										0, null);
							}
						}
					}
				});
	}

	@Override
	public void onItemAction(ListItem item, int command, Object data) {
		// data is cast to MessageInfo before the switch, for every command including unknown ones.
		final MessageInfo message = (MessageInfo) data;
		switch (command) {
		// Command 0 opens the message image as a single-image preview.
		case 0:{
			// open image in kt inbox ui
			ImageData image = new ImageData();
			image.url = message.imageUrl;
			Intent intent = new Intent();
			HashMap<String, Object> misc = new HashMap<String, Object>();
			intent.putExtra("image_isPreview", true);
			misc.put("image_single_url", image);
			LoginChecker.showImage(intent, misc, this);
			break;}

		case 2:
			deleteMessage(item, message);
			break;

		case 3:
			// Reports the open to the server first, then passes the link on for handling.
			int req = MessageApi.reportLinkOpened(
					message.id, null);
			addRequest(req);
			ToastUtil.handleLink(message.link);
			break;

		case 4:
			handleInviteAction(item, message);
			break;

		case 5:
			dismissMessage(message);
			break;
		case 6:
			// long click: show the item menu
			MenuBuilder.Config itemMenu = new MenuBuilder.Config();
			itemMenu.menuRes = R.menu.lanvotec_menu_inbox;
			itemMenu.listener = new MenuItemListener.Callback() {
				@Override
				public void onDismiss(MenuItemListener menuItemListener) {

				}

				@Override
				public void onItemClick(MenuItemListener menuItemListener,
						MenuItem menuItem) {
					// Only the delete entry of the inbox menu is acted on.
					if (menuItem.getItemId() == R.id.kt_menu_delete) {
						deleteMessage(item, message);
					}
				}
			};
			configureMenu(itemMenu);
			MenuBuilder.show(getPageContext(),
					listView, item, itemMenu);
			break;
		case 7:
			openUserProfile(message);
			break;
		case 8:
			openGroupPage(message);
			break;
		default:
			break;

		}
	}

	private void openUserProfile(MessageInfo message) {
		HashMap<String, Object> misc = new HashMap<String, Object>();
		UserParams up = new UserParams();
		// An empty targetId makes this a no-op; a non-numeric one throws in parseLong.
		if (!TextUtils.isEmpty(message.targetId)) {
			up.userId = Long.parseLong(message.targetId);
			misc.put("mode", up);
			UserProfilePage profilePage = new UserProfilePage(
					ContextHolder.getContext(), null, misc);
			pushPage(getPageContext(), profilePage);
			MessageApi.markClicked(message.id,
					new KTNetRequestAdapter() {
						public void onNetRequestComplete(KTNetRequest req,
								boolean result, Object object, Object context) {
							// ignore regardless of success or not
						}
					});
			MessageApi.markRead(message.id, null);
			// The row is marked read locally so it redraws without a reload.
			ListItem item = LoginChecker.findItem(listView,
					message.getId());
			if (item != null) {
				((MessageInfo) item.getData()).readState = "1";
				item.refreshView(listView);
			}
		}
	}

	private void openGroupPage(MessageInfo message) {
		HashMap<String, Object> misc = new HashMap<String, Object>();
		GroupParams gp = new GroupParams();
		// Mirrors openUserProfile, but the target id is passed as a string group id and the source
		// is tagged "msgbox".
		if (!TextUtils.isEmpty(message.targetId)) {
			gp.groupId = message.targetId;
			misc.put("mode", gp);
			misc.put("source", "msgbox");
			GroupPage groupPage = new GroupPage(ContextHolder.getContext(),
					null, misc);
			pushPage(getPageContext(), groupPage);
			MessageApi.markClicked(message.id,
					new KTNetRequestAdapter() {
						public void onNetRequestComplete(KTNetRequest req,
								boolean result, Object object, Object context) {
							// ignore regardless of success or not
						}
					});
			MessageApi.markRead(message.id, null);
			ListItem item = LoginChecker.findItem(listView,
					message.getId());
			if (item != null) {
				((MessageInfo) item.getData()).readState = "1";
				item.refreshView(listView);
			}
		}
	}

	public void dismissMessage(final MessageInfo message) {
		// The target is stored as pending before the SDK UI is dismissed; the click is then
		// reported and its result ignored.
		SessionManager.getInstance().setPendingTarget(message.targetId);
		ElmeTia.dismiss();
		MessageApi.markClicked(message.id,
				new KTNetRequestAdapter() {

					@Override
					public void onNetRequestComplete(final KTNetRequest req,
							final boolean result, final Object object,
							final Object context) {
						// ignore regardless of success or not
					}

				});
	}

	@Override
	protected void onNotification(final com.lanvotec.notification.KTNotification e) {
		String name = e.name;
		if ("kt.loginstatus.changed".equals(name)) {
			refreshPage();
		}
	}

	@Override
	public int[] getListViewIds() {
		return new int[] { R.id.lanvotec_msgbox_listview };
	}

	@Override
	public boolean isAvailable() {
		return !GlobalState.disabled;
	}

	@Override
	protected int[] getEmptyStateIds() {
		// Values returned as the empty state for this page when the list has no items.
		return new int[] { 0, R.string.kt_no_messages };
	}
}
