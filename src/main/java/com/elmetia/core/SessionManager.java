package com.elmetia.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of the player's visit to the SDK: cached pages and items, and the target that a
 * message led to, for the game to take up once the SDK window is dismissed.
 */
public class SessionManager {
	/**
	 * Shared static maps that live as long as the process. Nothing here clears them.
	 */
	public static final Map<String, Object> pageCache = new HashMap<String, Object>();
	public static final Map<String, Object> itemCache = new HashMap<String, Object>();
	private static final SessionManager instance = new SessionManager();
	private String pendingTarget;

	public static SessionManager getInstance() {
		return instance;
	}

	/**
	 * The target stays until it is set again. Null means no target.
	 */
	public void setPendingTarget(String targetId) {
		pendingTarget = targetId;
	}

	public String getPendingTarget() {
		return pendingTarget;
	}
}
