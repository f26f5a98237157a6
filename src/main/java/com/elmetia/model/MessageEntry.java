package com.elmetia.model;

import org.json.JSONObject;

/** A model read from the server's JSON. */
public interface MessageEntry {
	/**
	 * jsonString is the object's text, or null together with json when the reply carries no data.
	 */
	void fromJSON(JSONObject json, String jsonString);
}
