package com.google.android.gms.ads.formats;

import java.util.List;

/** Stand-in for Google Mobile Ads' native app install ad. */
public class NativeAppInstallAd extends NativeAd {
    private final String headline;
    private final String body;
    private final Image icon;
    private final List<Image> images;
    private final String store;
    private final String price;

    /**
     * The constructor is public here, while the library's class is abstract and its ads come only
     * from the loader.
     */
    public NativeAppInstallAd(String headline, String body, Image icon, List<Image> images, String store, String price) {
        this.headline = headline;
        this.body = body;
        this.icon = icon;
        this.images = images;
        this.store = store;
        this.price = price;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public CharSequence getStore() {
        return store;
    }

    public CharSequence getPrice() {
        return price;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
