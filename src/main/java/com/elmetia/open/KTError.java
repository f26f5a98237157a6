package com.elmetia.open;

/** The failure of a request: the error code and the text shown to the player. */
public class KTError {
	/**
	 * This is the server's code, or 10101, 10104 or 10201 from RequestHelper.
	 */
	public int code;
	public String description;

	public KTError(int code, String description) {
		this.code = code;
		this.description = description;
	}
}
