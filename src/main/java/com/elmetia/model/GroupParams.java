package com.elmetia.model;

/** Which group a group page shows. */
public class GroupParams {
	/**
	 * This is a string, unlike UserParams.userId, which is a long.
	 */
	public String groupId;
}
