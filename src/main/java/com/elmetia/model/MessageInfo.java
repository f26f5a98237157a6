package com.elmetia.model;

import com.lanvotec.model.Identifiable;

import org.json.JSONObject;

/** A message of the player's inbox. */
public class MessageInfo implements MessageEntry, Identifiable {
	public static final int TYPE_INVITE = 1;
	public static final int TYPE_USER = 2;
	public static final int TYPE_GROUP = 3;

	public String id;
	/** 0 a notice, 1 an invite, 2 from a user, 3 from a group. */
	public int type;
	public String text;
	/** "0" unread, "1" read. */
	public String readState;
	/** What the message leads to: a game target, a user's id or a group's id. */
	public String targetId;
	public String imageUrl;
	public String link;

	@Override
	public void fromJSON(JSONObject json, String jsonString) {
		// optString and optInt never throw. A missing key gives "" or 0, so a missing type reads
		// as a notice and a missing read_state as read.
		id = json.optString("id");
		type = json.optInt("type");
		text = json.optString("text");
		readState = json.optString("read_state");
		targetId = json.optString("target_id");
		imageUrl = json.optString("image");
		link = json.optString("link");
	}

	@Override
	public String getId() {
		return id;
	}
}
