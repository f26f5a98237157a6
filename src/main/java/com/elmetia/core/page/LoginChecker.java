package com.elmetia.core.page;

import android.content.Intent;
import android.widget.ListView;

import com.elmetia.core.ContextHolder;
import com.elmetia.core.GlobalState;
import com.elmetia.core.ListAdapterWrapper;
import com.elmetia.core.ListItem;
import com.elmetia.errors.message.ErrorMessage;
import com.elmetia.frame.BasePage;
import com.elmetia.frame.WebPage;
import com.elmetia.model.ImageData;
import com.elmetia.network.api.RequestHelper;
import com.elmetia.open.KTError;
import com.elmetia.tools.ToastUtil;
import com.lanvotec.model.Identifiable;

import java.util.HashMap;

/** Checks and errors of the pages' actions. */
public class LoginChecker {
	/** Whether the player is logged in; if not, they are told so. */
	public static boolean checkLogin(BasePage page, Object reason) {
		// When logged out, shows the not-logged-in message as a toast and returns false. When
		// logged in, nothing is shown.
		if (!GlobalState.loggedIn) {
			ToastUtil.show(ErrorMessage.getMessage(RequestHelper.ERROR_NOT_LOGGED_IN, null));
		}
		return GlobalState.loggedIn;
	}

	/** Shows a failed request's error (a KTError) to the player. */
	public static void showError(Object failure) {
		// A failure that is not a KTError, null included, shows nothing.
		if (failure instanceof KTError) {
			ToastUtil.show(((KTError) failure).description);
		}
	}

	/** Shows the image of misc "image_single_url" (an ImageData) in the SDK window. */
	public static void showImage(Intent intent, HashMap<String, Object> misc, BasePage page) {
		// misc must hold an ImageData under this key. Its url is opened as a WebPage.
		ImageData image = (ImageData) misc.get("image_single_url");
		page.pushPage(ContextHolder.getContext(), new WebPage(page.getPageContext(), image.url));
	}

	/** The list's item whose data has that id, or null. */
	public static ListItem findItem(ListView listView, String id) {
		ListAdapterWrapper adapter = ListAdapterWrapper.from(listView);
		// A list without a ListAdapterWrapper gives null.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object data = adapter.getItem(i).getData();
			// Only data that is Identifiable can match, and the first match wins.
			if (data instanceof Identifiable && id.equals(((Identifiable) data).getId())) {
				return adapter.getItem(i);
			}
		}
		return null;
	}
}
