package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Stand-in for Google Mobile Ads' native ad loader, an ad service that is not served here. Its
 * inventory is the install ad and the content ad it was given (by a test, or by the example): a
 * load answers, on the main looper, each of them that the builder registered a listener for, and
 * onAdFailedToLoad(ERROR_CODE_NO_FILL) when it holds none.
 */
public class AdLoader {
    public static NativeAppInstallAd appInstallAdInventory;
    public static NativeContentAd contentAdInventory;
    /** The loads asked for, in all. */
    public static int loadCount;

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        loadCount++;
        final NativeAppInstallAd installAd = builder.installListener != null ? appInstallAdInventory : null;
        final NativeContentAd contentAd = builder.contentListener != null ? contentAdInventory : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (installAd == null && contentAd == null) {
                    builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                if (installAd != null) {
                    installAd.adListener = builder.adListener;
                    builder.installListener.onAppInstallAdLoaded(installAd);
                }
                if (contentAd != null) {
                    contentAd.adListener = builder.adListener;
                    builder.contentListener.onContentAdLoaded(contentAd);
                }
                builder.adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener = new AdListener() {
        };

        /**
         * Ignores the context and the ad unit; the library's builder needs both to reach the ad
         * service.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        /**
         * Ignores the options, unlike the library's builder.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
