package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' native ad view: a ViewGroup that keeps the views of its ad's
 * parts ("headline", "body" ...) and the ad set on it. With its ad set, a click on a part opens
 * the ad and leaves the app for it: the loader's listener hears onAdOpened, then
 * onAdLeftApplication.
 */
public abstract class NativeAdView extends FrameLayout {
    private final Map<String, View> assetViews = new HashMap<String, View>();
    NativeAd nativeAd;

    NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        setAssetView("headline", view);
    }

    public void setImageView(View view) {
        setAssetView("image", view);
    }

    public void setBodyView(View view) {
        setAssetView("body", view);
    }

    public void setCallToActionView(View view) {
        setAssetView("call_to_action", view);
    }

    void setAssetView(String asset, View view) {
        assetViews.put(asset, view);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (nativeAd != null) {
                        nativeAd.adListener.onAdOpened();
                        nativeAd.adListener.onAdLeftApplication();
                    }
                }
            });
        }
    }

    public View getAssetView(String asset) {
        return assetViews.get(asset);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /** Lets go of the ad and its views. */
    public void destroy() {
        nativeAd = null;
        assetViews.clear();
        removeAllViews();
    }
}
