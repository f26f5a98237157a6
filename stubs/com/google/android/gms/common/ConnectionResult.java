package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Stand-in for Google Play services' connection result (the service is not served here): an error
 * code, and the intent that may resolve it.
 */
public class ConnectionResult {
    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        // Ignores the error code, unlike the library's.
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
