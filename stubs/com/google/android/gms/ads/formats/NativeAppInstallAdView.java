package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

/** Stand-in for Google Mobile Ads' app install ad view. */
public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
        setAssetView("icon", view);
    }

    public void setPriceView(View view) {
        setAssetView("price", view);
    }

    public void setStoreView(View view) {
        setAssetView("store", view);
    }

    /**
     * Only stores the ad, unlike the library, which also tracks its impressions.
     */
    public void setNativeAd(NativeAppInstallAd ad) {
        nativeAd = ad;
    }
}
