package com.google.android.gms.games;

import com.google.android.gms.games.video.Videos;

/**
 * Stand-in for Google Play Games services (not served here): the API and scope a client asks
 * for, and the one video service of this device.
 */
public final class Games {
    /**
     * A string here, unlike the library's Api object.
     */
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final Videos Videos = new Videos();
}
