/*
 * Drives the inbox page against the local test server. The open helper waits until both SDK ad
 * positions have a loaded unit, sets the login flag and shows the SDK window. The other helpers
 * then read the inbox through its list view's adapter wrapper and the window's top page. Each test
 * acts on rows, buttons, dialogs and menus as a user would, then waits on the main looper until
 * the server has seen the expected request or the list has changed.
 */
package com.elmetia.msgbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.SdkTestBase;
import com.elmetia.core.GlobalState;
import com.elmetia.core.ListAdapterWrapper;
import com.elmetia.core.SessionManager;
import com.elmetia.core.api.MessageApi;
import com.elmetia.core.page.LoginChecker;
import com.elmetia.errors.message.ErrorMessage;
import com.elmetia.core.ui.WindowController;
import com.elmetia.items.PromotionListItem;
import com.elmetia.model.MessageInfo;
import com.elmetia.open.ElmeTia;
import com.elmetia.promotion.KTPromoteManager;
import com.elmetia.promotion.KTPromoteUnit;
import com.elmetia.sdk.R;
import com.lanvotec.notification.KTNotification;
import com.lanvotec.notification.KTNotificationCenter;
import com.lanvotec.util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class MsgBoxPageTest extends SdkTestBase {
	private ListView list() {
		return game.findViewById(R.id.lanvotec_msgbox_listview);
	}

	private ListAdapterWrapper rows() {
		// Null whenever the inbox list is not in the activity, as when logged out or after the
		// window is dismissed, so waits check for it before counting rows.
		return list() == null ? null : ListAdapterWrapper.from(list());
	}

	/** The row of the message with that id. */
	private View row(String id) {
		// Walks every row, skipping rows whose data is not a MessageInfo such as the ad row, and
		// builds the matching row's view; null when no message has that id, which lets a wait
		// detect a deleted row.
		for (int i = 0; i < rows().getCount(); i++) {
			if (rows().getItem(i).getData() instanceof MessageInfo && id.equals(((MessageInfo) rows().getItem(i).getData()).id)) {
				return rows().getItem(i).getView(game);
			}
		}
		return null;
	}

	/** The window's top page: 0 its title bar, 1 its content. */
	private View page(int part) {
		return ((ViewGroup) ((ViewGroup) game.findViewById(R.id.kt_window)).getChildAt(0)).getChildAt(part);
	}

	/** Back from a page over the inbox, which then lists its messages again. */
	private void back() throws Exception {
		WindowController.back();
		// The wrapper shown before going back is kept, so the wait ends only once rows() returns a
		// different one after the inbox has reloaded.
		ListAdapterWrapper shown = rows();
		await(() -> rows() != shown);
	}

	private void open(boolean loggedIn) throws Exception {
		// Both positions must hold a unit first, so the inbox can place its ad row and a dismiss
		// can show the close-window ad.
		await(() -> KTPromoteManager.positionById("ad_inbox_list").firstCache() != null
				&& KTPromoteManager.positionById("ad_close_window").firstCache() != null);
		// The flag is set before show, which then chooses between the inbox and the logged-out
		// state.
		GlobalState.loggedIn = loggedIn;
		ElmeTia.show();
	}

	@Test
	public void opensTheInboxPageByPage() throws Exception {
		open(true);
		// Eleven rows once the first page is in, with the ad among them at index 2.
		await(() -> rows() != null && rows().getCount() == 11);
		// Loading a page stores a message id in the game's preferences, then reports the shown
		// unread messages as read in one request whose ids field starts with a comma.
		assertEquals("12", Preferences.getPreferences(game).getString("kt_query_last_msgid", null));
		await(() -> ",3,5,9".equals(server.lastParameters("msg/read").get("ids")));
		assertTrue(rows().getItem(2) instanceof PromotionListItem);
		assertEquals("3", ((MessageInfo) rows().getItem(3).getData()).id);

		// the shown ad expires before the next page: it is replaced, and its row still clicks
		KTPromoteUnit ad = (KTPromoteUnit) rows().getItem(2).getData();
		// loadTime is private, so reflection sets it to 0, making the shown ad count as expired
		// before the next page loads.
		Field loadTime = KTPromoteUnit.class.getDeclaredField("loadTime");
		loadTime.setAccessible(true);
		loadTime.setLong(ad, 0);
		// A first visible row of 5 plus 6 visible rows reaches the total of 11, the end of the
		// list, which asks for the next page; the list then grows to 13 rows.
		shadowOf(list()).getOnScrollListener().onScroll(list(), 5, 6, 11);
		await(() -> rows().getCount() == 13);
		// The next page is asked for after message id 10, and only the new message 11 is then
		// reported read.
		assertEquals("10", server.lastParameters("msg/list").get("last_msgid"));
		await(() -> ",11".equals(server.lastParameters("msg/read").get("ids")));
		// The ad row that replaced the expired one still opens its landing page inside the SDK's
		// web page.
		rows().getItem(2).getView(game).performClick();
		assertEquals(server.url() + "landing/castle-builder", shadowOf((WebView) page(1)).getLastLoadedUrl());

		// a failed list request shows its error
		ElmeTia.dismiss();
		// With the server stopped before the window opens again, the list request fails and the
		// text for code 10101 shows as a toast.
		server.stop();
		ElmeTia.show();
		await(() -> ErrorMessage.getMessage(10101, null).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clearAllAfterConfirming() throws Exception {
		open(true);
		await(() -> rows() != null && rows().getCount() == 11);
		// The clear-all button is found by its drawable id, which the inbox uses as that view's
		// id.
		game.findViewById(R.drawable.lanvotec_icon_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete all your messages?", shadowOf(confirm).getMessage().toString());
		// Confirming clears the list, after which its empty view is shown with the No messages
		// text.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> rows().getCount() == 0);
		assertEquals("No messages", ((TextView) list().getEmptyView()).getText().toString());
		assertEquals(View.VISIBLE, list().getEmptyView().getVisibility());

		// an empty list asks nothing; the empty inbox stays empty when opened again
		ShadowAlertDialog.reset();
		game.findViewById(R.drawable.lanvotec_icon_delete).performClick();
		// With no rows the button opens no dialog, so none is recorded after the reset.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ElmeTia.dismiss();
		ElmeTia.show();
		// Two list requests in all: reopening asks the server again, and the cleared inbox comes
		// back with no rows.
		await(() -> server.hits("/v1/msg/list") == 2 && rows() != null);
		assertEquals(0, rows().getCount());
	}

	@Test
	public void rowActions() throws Exception {
		open(true);
		await(() -> rows() != null && rows().getCount() == 11);

		// a user's and a group's message open their pages, marked clicked and read
		MessageInfo user = (MessageInfo) LoginChecker.findItem(list(), "3").getData();
		// Message 3 is a user's message with readState 0; clicking it opens a page showing 1001,
		// sets the same object's readState to 1 at once and tells the server both clicked and
		// read.
		assertEquals("0", user.readState);
		row("3").performClick();
		assertEquals("1001", ((TextView) page(1)).getText().toString());
		assertEquals("1", user.readState);
		await(() -> "3".equals(server.lastParameters("msg/clicked").get("id")) && "3".equals(server.lastParameters("msg/read").get("ids")));
		back();
		// the reloaded list gets its ad again
		assertEquals(11, rows().getCount());
		assertTrue(rows().getItem(2) instanceof PromotionListItem);
		row("4").performClick();
		assertEquals("dragons", ((TextView) page(1)).getText().toString());
		back();
		// A tap on a row's image, rather than the row, opens the image URL in the SDK's web page.
		row("3").findViewById(R.id.kt_msg_image).performClick();
		assertEquals(server.url() + "image/320x180.png", shadowOf((WebView) page(1)).getLastLoadedUrl());
		back();

		// The link button opens its URL inside the SDK and reports link_opened for the message;
		// the row's delete then removes it once the request completes.
		row("1").findViewById(R.id.kt_msg_link).performClick();
		assertEquals(server.url() + "news/welcome", shadowOf((WebView) page(1)).getLastLoadedUrl());
		await(() -> "1".equals(server.lastParameters("msg/link_opened").get("id")));
		back();
		row("1").findViewById(R.id.kt_msg_delete).performClick();
		await(() -> row("1") == null);

		// Accept swaps the accept button for the accepted mark, and the long-press menu's delete
		// removes a row just as the row's own button does.
		row("2").findViewById(R.id.kt_msg_accept).performClick();
		await(() -> row("2").findViewById(R.id.kt_msg_accepted).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row("2").findViewById(R.id.kt_msg_accept).getVisibility());
		row("2").performLongClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.kt_menu_delete, 0);
		await(() -> row("2") == null);

		// a delete that the server refuses
		MessageApi.deleteMessage("6", null);
		// The call above deletes message 6 on the server only, so the row stays listed, and its
		// own delete then gets the server's refusal as a toast while the row remains.
		await(() -> server.lastParameters("msg/delete") != null && "6".equals(server.lastParameters("msg/delete").get("id")));
		row("6").findViewById(R.id.kt_msg_delete).performClick();
		await(() -> "This message no longer exists.".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(row("6"));

		// Message 7 opens nothing: the window's content view is the same object after the click.
		View before = page(1);
		row("7").performClick();
		assertSame(before, page(1));

		// a notice leads to its target: kept for the game, the inbox dismissed
		row("5").performClick();
		assertEquals("reward", SessionManager.getInstance().getPendingTarget());
		assertNull(list());
	}

	@Test
	public void loggedOutShowsSettingsAndLoginRefreshes() throws Exception {
		// Logged out, show gives a login toast and no list, and the title bar offers settings
		// instead of clear-all.
		open(false);
		await(() -> "Please log in first.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(rows());
		game.findViewById(R.drawable.lanvotec_setting_btn_icon).performClick();
		// The settings page's title is the second child of its title bar.
		assertEquals("Settings", ((TextView) ((ViewGroup) page(0)).getChildAt(1)).getText().toString());
		WindowController.back();
		// Idling lets the back step finish before the login state changes.
		shadowOf(Looper.getMainLooper()).idle();

		GlobalState.loggedIn = true;
		// Posting the login-status notification is enough for the open inbox to load its list and
		// swap the settings button for clear-all.
		KTNotificationCenter.post(new KTNotification("kt.loginstatus.changed"));
		await(() -> rows() != null && rows().getCount() == 11);
		assertNull(game.findViewById(R.drawable.lanvotec_setting_btn_icon));
		assertNotNull(game.findViewById(R.drawable.lanvotec_icon_delete));
	}
}
