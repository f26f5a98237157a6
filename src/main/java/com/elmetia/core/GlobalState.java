package com.elmetia.core;

/** The SDK's state: the player's login, the compact title bar, and the SDK switched off. */
public class GlobalState {
	/**
	 * Plain static flags, all false until the game or the SDK sets them.
	 */
	public static boolean loggedIn;
	public static boolean compactMode;
	public static boolean disabled;
}
