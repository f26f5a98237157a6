/*
 * Writes debug messages through android.util.Log under the given tag.
 */
package com.lanvotec.util;

import android.util.Log;

/** The SDK's log. */
public class KTLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
