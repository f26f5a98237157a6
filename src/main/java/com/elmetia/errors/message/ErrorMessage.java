/*
 * Turns a numeric error code and the text that came with it into the string shown to the user.
 * Most of the text comes from the string resources of the context held by ContextHolder.
 * Connection and reply errors get a fixed resource, 150105 gets a limit notice, and any other code
 * is looked up through getResourceMessage, falling back to the given text.
 */
package com.elmetia.errors.message;

import android.content.Context;
import android.text.TextUtils;

import com.elmetia.core.ContextHolder;
import com.elmetia.network.api.RequestHelper;
import com.elmetia.sdk.R;
import com.elmetia.tools.ToastUtil;

import java.util.Date;

public class ErrorMessage {

	public static String getMessage(int errorCode, String errorMsg) {
		Context context = ContextHolder.getContext();
		String message = errorMsg;
		switch (errorCode) {
		case RequestHelper.ERROR_NO_CONNECTION:
		case RequestHelper.ERROR_BAD_REPLY:
			message = context.getString(R.string.kt_network_unavailable);
			break;
		case 150104:
			// Code 150104 yields null, so the caller gets no text to show.
			message = null;
			break;
		case 150105:
			// a non-empty message holds the end of the limitation in seconds
			if (TextUtils.isEmpty(message)) {
				message = context.getString(R.string.kt_blocked_account);
			} else {
				// Seconds are scaled to milliseconds for Date; a message that is not a number
				// makes parseLong throw NumberFormatException out of getMessage.
				Date date = new Date(Long.parseLong(message) * 1000);
				message = ToastUtil.format(context.getString(R.string.kt_limited_account_promption), com.elmetia.tools.DateUtil
						.formatDate(context, date));
			}
			break;
		default:
			// get the error message from the resource, if not found, show the original error message
			String resourceMessage = getResourceMessage(errorCode);
			if (!TextUtils.isEmpty(resourceMessage)) {
				message = resourceMessage;
			}
			break;
		}
		return message;
	}

	private static String getResourceMessage(int errorCode) {
		int resId = -1;
		// For code 404 the resource name looked up is kt_error_404.
		String id = "kt_error_" + errorCode;
		Context context = ContextHolder.getContext();
		String message = null;
		try {

			resId = context.getResources().getIdentifier(id, "string", context.getPackageName());
			// getIdentifier returns 0 when nothing matches, and getString then throws
			// Resources.NotFoundException, which is caught, so null is returned and the caller
			// keeps the original text.
			message = context.getString(resId);
		} catch (Exception e) {
		}
		return message;
	}

}
