package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

/** Stand-in for Google Mobile Ads' content ad view. */
public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setAdvertiserView(View view) {
        setAssetView("advertiser", view);
    }

    public void setLogoView(View view) {
        setAssetView("logo", view);
    }

    /**
     * Only stores the ad, unlike the library.
     */
    public void setNativeAd(NativeContentAd ad) {
        nativeAd = ad;
    }
}
