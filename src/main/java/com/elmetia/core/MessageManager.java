package com.elmetia.core;

import com.lanvotec.util.Preferences;

import org.json.JSONObject;

/** Keeps what the SDK knows of the player's messages. */
public class MessageManager {
	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	/** Stores the server's last message id, under the preference kt_query_last_msgid. */
	public void onLastMsgIdResult(boolean success, Object result, Object failure) {
		// A failed or non-JSON reply leaves the stored id as it was. A reply without last_msgid
		// stores "0".
		if (success && result instanceof JSONObject) {
			Preferences.getPreferences(ContextHolder.getContext()).edit()
					.putString("kt_query_last_msgid", ((JSONObject) result).optString("last_msgid", "0")).apply();
		}
	}
}
