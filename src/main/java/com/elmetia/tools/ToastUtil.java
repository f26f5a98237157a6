package com.elmetia.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.elmetia.core.ContextHolder;
import com.elmetia.core.ui.WindowController;
import com.elmetia.frame.WebPage;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Small helpers of the SDK: toasts, texts, device values and links. */
public class ToastUtil {
	/** Shows the text in a toast; an empty text shows nothing. */
	public static void show(String text) {
		if (!TextUtils.isEmpty(text)) {
			// Uses the holder's context, so callers need none. Toast must be shown from a thread
			// with a looper.
			Toast.makeText(ContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
		}
	}

	/** Fills the pattern's %1$s, %2$s ... with the arguments. */
	public static String format(String pattern, Object... args) {
		// Digits follow the default locale, so %d may print digits other than ASCII ones.
		return String.format(Locale.getDefault(), pattern, args);
	}

	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	public static String getDeviceId(Context context) {
		// This value changes after a factory reset.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The array's entries as strings; null for no array. */
	public static List<String> toStringList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<String> list = new ArrayList<String>(array.length());
		for (int i = 0; i < array.length(); i++) {
			// Entries that are not strings come back as their text, one string per index.
			list.add(array.optString(i));
		}
		return list;
	}

	/** Shows the link in the SDK window. */
	public static void handleLink(String url) {
		WindowController.pushPage(new WebPage(ContextHolder.getContext(), url));
	}

	/** Opens the URL in the app that views it, outside the SDK. */
	public static void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed because the holder's context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ContextHolder.getContext().startActivity(intent);
	}
}
