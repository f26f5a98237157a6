package com.elmetia.core;

/** The SDK's settings. */
public class Config {
	/** The SDK server's URL; the game sets it before ElmeTia.start. */
	public static String serverUrl = "";
	/** The size, in pixels, that ad icons are loaded at. */
	public static int iconSize = 144;
	/** Whether the SDK's settings page may be opened. */
	public static boolean settingsEnabled = true;
}
