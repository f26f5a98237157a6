package com.google.android.gms.ads.formats;

import java.util.List;

/** Stand-in for Google Mobile Ads' native content ad. */
public class NativeContentAd extends NativeAd {
    private final String headline;
    private final String body;
    private final Image logo;
    private final List<Image> images;
    private final String advertiser;

    /**
     * The constructor is public here, while the library's class is abstract and its ads come from
     * the loader.
     */
    public NativeContentAd(String headline, String body, Image logo, List<Image> images, String advertiser) {
        this.headline = headline;
        this.body = body;
        this.logo = logo;
        this.images = images;
        this.advertiser = advertiser;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public Image getLogo() {
        return logo;
    }

    public List<Image> getImages() {
        return images;
    }

    public CharSequence getAdvertiser() {
        return advertiser;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
