package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad listener (an ad service, not served here). */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
