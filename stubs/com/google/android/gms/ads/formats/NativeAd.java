package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

/** Stand-in for Google Mobile Ads' native ad: its images, and the listener that hears its clicks. */
public abstract class NativeAd {
    /** The listener of the loader that delivered the ad (the stand-in's own, set by AdLoader). */
    public AdListener adListener;

    public static class Image {
        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
