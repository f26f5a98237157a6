package com.elmetia.account;

import com.elmetia.core.Config;

/** The player's account in the SDK. */
public class LoginUtil {
	/** Whether the SDK's settings page may be opened. */
	public static boolean isSettingsEnabled() {
		// Read on every call, so a later change to Config takes effect.
		return Config.settingsEnabled;
	}
}
