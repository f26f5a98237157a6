package com.elmetia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The SDK's dialogs. */
public class DialogHelper {
	/** Asks the player to confirm: the positive button calls the listener, the negative cancels. */
	public static void showConfirm(Context context, String title, String message, int positiveText, int negativeText,
			DialogInterface.OnClickListener listener, boolean cancelable) {
		// The negative button has no listener, so it only dismisses. The title and message are
		// strings, while the button texts are resource ids.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positiveText, listener)
				.setNegativeButton(negativeText, null).setCancelable(cancelable).show();
	}
}
