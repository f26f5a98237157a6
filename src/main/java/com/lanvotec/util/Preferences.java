package com.lanvotec.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's stored preferences. */
public class Preferences {
    /**
     * Opens the "kt_preferences" file in private mode, so only this app can read it.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("kt_preferences", Context.MODE_PRIVATE);
    }
}
