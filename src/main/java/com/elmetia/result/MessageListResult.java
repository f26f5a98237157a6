package com.elmetia.result;

import com.elmetia.model.MessageEntry;
import com.elmetia.model.MessageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A page of the inbox: its messages, and the id to ask the next page from. */
public class MessageListResult implements MessageEntry {
	public String lastMsgId;
	private final ArrayList<MessageEntry> messages = new ArrayList<MessageEntry>();

	@Override
	public void fromJSON(JSONObject json, String jsonString) {
		// Without last_msgid, the next page is asked for from "0".
		lastMsgId = json.optString("last_msgid", "0");
		JSONArray list = json.optJSONArray("messages");
		// A missing messages array leaves the list empty. Each call appends, so parsing twice
		// doubles the list.
		for (int i = 0; list != null && i < list.length(); i++) {
			MessageInfo message = new MessageInfo();
			message.fromJSON(list.optJSONObject(i), null);
			messages.add(message);
		}
	}

	public ArrayList<MessageEntry> getMessages() {
		return messages;
	}
}
