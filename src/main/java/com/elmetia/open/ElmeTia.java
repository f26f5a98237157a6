package com.elmetia.open;

import android.app.Activity;

import com.elmetia.core.ContextHolder;

/** The SDK's entry point for the game. */
public class ElmeTia {
    /** Starts the SDK on the game's activity. */
    public static void start(Activity activity) {
        ContextHolder.setContext(activity);
    }
}
