package com.elmetia.model;

/** Which user a profile page shows. */
public class UserParams {
	/**
	 * This is a long, unlike GroupParams.groupId, which is a string.
	 */
	public long userId;
}
