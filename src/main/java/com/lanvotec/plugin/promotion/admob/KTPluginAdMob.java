/*
 * Connects native AdMob ads to the promotion framework. The outer plugin reports whether Google
 * Play services is installed with a recent enough version, creates promote units and loads ads
 * into them. Each unit turns its loaded ad into a view and into text and image fields. A load
 * resets the unit's flags, builds an AdLoader for app-install ads and, unless disabled, content
 * ads, then reports the first success or failure to the listener. Loaded ads live in a
 * ReusableData holder that units can share through cloneDataTo, and refresh reloads that data once
 * it is older than thirty minutes, or on demand, unless a load is already running.
 */
package com.lanvotec.plugin.promotion.admob;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginError;
import com.elmetia.promotion.KTPromoteManager;
import com.elmetia.promotion.KTPromoteService;
import com.elmetia.promotion.KTPromoteUIProvider;
import com.elmetia.promotion.KTPromoteUnit;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PromoteService of AdMobNative Plugin
 *
 */
public class KTPluginAdMob extends KTPlugin implements KTPromoteService {
    private static final String TAG = "Ads-ElmeTia";
    /**
     * When true, every load failure is logged; when false, only failures with the network-error
     * code are logged.
     */
    public static final boolean VERBOSE = true;
    /**
     * Inverted into setReturnUrlsForImageAssets, so while false the SDK is asked for image URIs
     * rather than downloaded images, and those URIs are what iconUrl and imageUrl read.
     */
    public static final boolean USE_TEST_UI = false;
    // set true to disable NativeContentAd
    public static final boolean DISABLE_CONTENT_AD = false;

    /**
     * Set in onCreate and used by loadPromoteUnit for the orientation and the AdLoader, so
     * onCreate has to run before any load.
     */
    private Context mContext;
    /**
     * Zero until start has run, since Java initialises int fields to 0.
     */
    private int availability;           // 1 when available, 2 when unavailable
    private int callbackTicker;
    private boolean testMode;

    @Override
    public void onCreate(Context context) {
        this.mContext = context;
    }

    @Override
    public String getName(Context context) {
        return "AdMobNative";
    }

    @Override
    public String getCategory(Context context) {
        return "promotion";
    }

    @Override
    public int getPriority(Context context) {
        return 3;
    }

    @Override
    public String getVersion(Context context) {
        return "1.0";
    }

    @Override
    public Object property(Context context, String key) {
        return null;
    }

    @Override
    public ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> configurationDictionary) {
        return null;
    }

    @Override
    public String localizedName(Context context) {
        return "AdMobNative";
    }

    @Override
    public void start(Context context) {
        // check GooglePlay AdMob service availability
        try {
            // Looks up the Google Play services package; if it is missing, NameNotFoundException
            // is thrown and the catch below reports the service as unavailable.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            // Version codes at or above the fixed threshold count as available (1), and anything
            // lower counts as unavailable (2).
            availability = packageInfo.versionCode >= 9000000 ? 1 : 2;
            // KTPromoteManager is told the result on both the found and the missing path, so each
            // start call produces exactly one availability notification.
            KTPromoteManager.onServiceAvailabilityChanged(context, this, availability);
        } catch (PackageManager.NameNotFoundException e) {
            availability = 2;
            KTPromoteManager.onServiceAvailabilityChanged(context, this, availability);
        }
    }

    @Override
    public void initWithConfiguration(Context context, KTPromoteService.Configuration configuration) {
    }

    @Override
    public String serviceName() {
        return "AdMobNative";
    }

    @Override
    public KTPromoteUnit createPromoteUnit(Context context, int width, int height, String position) {
        // Width and height are ignored and the type is 0; the position string is stored as
        // promoterId, which loadPromoteUnit passes to AdLoader.Builder as the ad unit id.
        return new KTNativeAdMobPromoteUnit(context, 0, position);
    }

    @Override
    public void loadPromoteUnit(final KTPromoteUnit promoter, final KTPromoteService.Listener listener) {
        // The cast means only units made by createPromoteUnit may be passed in; any other
        // KTPromoteUnit throws ClassCastException here.
        final KTNativeAdMobPromoteUnit promoterImpl = (KTNativeAdMobPromoteUnit) promoter;

        // Cleared so that the first success or failure callback of this load reaches the listener,
        // and later ones are suppressed.
        promoterImpl.isLoadEventDispatched = false;
        // force the AdMobNative views to be populated again
        promoterImpl.isAppInstallAdViewReady = false;
        promoterImpl.isContentAdViewReady = false;
        // While set, refresh will not start another load; onAdloadSuccess or onAdFailedToLoad
        // clears it.
        promoterImpl.mReusableData.isInLoading = true;

        callbackTicker = 0;

        // Image orientation follows the device orientation at the moment of the request; a later
        // rotation does not change an ad already requested.
        boolean isLandscape = mContext.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        NativeAdOptions.Builder adOptionBuilder = new NativeAdOptions.Builder();
        adOptionBuilder.setImageOrientation(isLandscape ? NativeAdOptions.ORIENTATION_LANDSCAPE : NativeAdOptions.ORIENTATION_PORTRAIT);
        adOptionBuilder.setRequestMultipleImages(false);
        adOptionBuilder.setReturnUrlsForImageAssets(!USE_TEST_UI); // debug or not

        AdLoader.Builder adloaderBuilder = new AdLoader.Builder(mContext, promoterImpl.promoterId);
        adloaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(final NativeAppInstallAd ad) {
                promoterImpl.mReusableData.appInstallAd = ad;
                // Keeps the holder to one ad kind, so contentType and the getters describe only
                // this load.
                promoterImpl.mReusableData.contentAd = null;
                onAdloadSuccess(promoter, listener);
            }
        }).withNativeAdOptions(adOptionBuilder.build());

        // When this compile-time flag is true, no content-ad listener is registered, so only
        // app-install ads can arrive.
        if (!DISABLE_CONTENT_AD) {
            adloaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(final NativeContentAd ad) {
                    promoterImpl.mReusableData.contentAd = ad;
                    // Nulling the install ad is required because getView and every getter test
                    // appInstallAd first, so an install ad left from an earlier load would hide
                    // this content ad.
                    promoterImpl.mReusableData.appInstallAd = null;
                    onAdloadSuccess(promoter, listener);
                }
            });
        }

        // The same listener goes to requestAd so the failure path reports to it just as the
        // success path does.
        requestAd(adloaderBuilder, promoter, listener);
    }

    /**
     * Attaches the lifecycle listener, builds the AdLoader and starts one request with a default
     * AdRequest; results come back through the ad-type listeners registered in loadPromoteUnit and
     * the AdListener built here.
     */
    private void requestAd(AdLoader.Builder adLoaderBuilder, final KTPromoteUnit promoter, final KTPromoteService.Listener listener) {
        // NativeAdListener
       AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (VERBOSE) {
                    ((KTNativeAdMobPromoteUnit) promoter).log("onAdFailedToLoad errorCode=" + errorCode);
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    ((KTNativeAdMobPromoteUnit) promoter).log ("onAdFailedToLoad errorCode=" + errorCode);
                }

                ((KTNativeAdMobPromoteUnit) promoter).mReusableData.isInLoading = false;
                // onLoad(false) runs on every failure, including refresh loads whose listener is
                // null, so the unit always learns the outcome.
                promoter.onLoad(false);
                // This shares the once-per-load flag with onAdloadSuccess, so a load reports at
                // most one of success or failure to the listener.
                if (listener != null && !((KTNativeAdMobPromoteUnit) promoter).isLoadEventDispatched) {
                    ((KTNativeAdMobPromoteUnit) promoter).isLoadEventDispatched = true;
					
                    // Use listener if not null
                    listener.onLoadPromoterFailed(promoter);
                }
            }

            @Override
            public void onAdLeftApplication() {
                ((KTNativeAdMobPromoteUnit) promoter).log ("onAdLeftApplication");
                // A click that leaves the app is credited to activatedUnit, the unit whose getView
                // ran last on this data, which may not be the unit that started the load.
                if (((KTNativeAdMobPromoteUnit) promoter).mReusableData.activatedUnit != null) {
                    ((KTNativeAdMobPromoteUnit) promoter).mReusableData.activatedUnit.onClicked();
                }
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
                ((KTNativeAdMobPromoteUnit) promoter).log ("onAdOpened");
                //We don't track impression by promote unit
            }

            @Override
            public void onAdLoaded() {
                ((KTNativeAdMobPromoteUnit) promoter).log ("onAdLoaded");
            }
        };

        // Built only after loadPromoteUnit has registered the ad types and options on the builder.
        AdLoader adLoader = adLoaderBuilder.withAdListener(adListener).build();
        AdRequest.Builder b = new AdRequest.Builder();

        adLoader.loadAd(b.build());
    }

    /**
     * Common success path for both ad kinds. It clears the loading flag, stamps lastRefreshTime
     * for refresh's age check, and marks the data loaded so cloneDataTo and isCanReuseByUnit
     * accept it. The unit is notified before the listener.
     */
    private void onAdloadSuccess(final KTPromoteUnit promoter, final KTPromoteService.Listener listener) {
        ((KTNativeAdMobPromoteUnit) promoter).mReusableData.isInLoading = false;
        ((KTNativeAdMobPromoteUnit) promoter).mReusableData.lastRefreshTime = System.currentTimeMillis();
        promoter.setDataStatus(KTPromoteUnit.DATA_STATUS_LOADSUCCESS);
        promoter.onLoad(true);

        // dispatch only once in case both loaded callbacks are triggered
        if (listener != null && !((KTNativeAdMobPromoteUnit) promoter).isLoadEventDispatched) {
            ((KTNativeAdMobPromoteUnit) promoter).isLoadEventDispatched = true;

            // Use listener if not null
            listener.onLoadPromoterSuccess(promoter);
        }
    }

    @Override
    public void setTestMode(boolean isTestMode) {
        testMode = isTestMode;
    }

    @Override
    public int availability() {
        return availability;
    }

    @Override
    public boolean isMediation() {
        return false;
    }

	/**
	 * Class implements for promote unit to promote game
	 *
	 */
    static class KTNativeAdMobPromoteUnit extends KTPromoteUnit {
        /**
         * Values returned by contentType for the two ad kinds; createPromoteUnit passes 0 as the
         * type, which is neither.
         */
        public static final int TYPE_INSTALL_AD = 1;
        public static final int TYPE_CONTENT_AD = 2;

        private Context mContext;
        /**
         * Used as the ad unit id when the AdLoader is built.
         */
        public String promoterId;
        public int promoteUnitType;

        /**
         * True once the matching wrapper has been bound to its ad; getView returns only a ready
         * wrapper, and loadPromoteUnit and onDeactivated clear both flags so the next getView
         * binds again.
         */
        boolean isAppInstallAdViewReady;
        boolean isContentAdViewReady;

        private NativeAppInstallAdView appInstallAdView;
        private NativeContentAdView contentAdView;

        // data retrieved and reusable
        private ReusableData mReusableData = new ReusableData();
		
        /**
         * Limits each load to one listener event; loadPromoteUnit resets it at the start of every
         * load.
         */
        public boolean isLoadEventDispatched;

        /**
         * Holds one loaded ad and its loading state; cloneDataTo makes several units point at the
         * same instance, so a reload through any of them updates all of them.
         */
        static class ReusableData {
            NativeContentAd contentAd;
            NativeAppInstallAd appInstallAd;
            /**
             * Set by getView to the unit that last asked for a view; click callbacks from the
             * AdListener are forwarded to it.
             */
            KTPromoteUnit activatedUnit;

            /**
             * True from the start of a load until its success or failure callback.
             */
            boolean isInLoading;
            /**
             * Milliseconds from System.currentTimeMillis at the last successful load; 0 means
             * never loaded, which refresh does not treat as expired.
             */
            long lastRefreshTime;
        }
		
        public KTNativeAdMobPromoteUnit(Context context, int adType, String adUnitId) {
            super();
            this.mContext = context;
            this.promoteUnitType = adType;
            this.promoterId = adUnitId;
        }

        private int width;
        private int height;
		
        public void setTestUI(int height, int width) {
            this.height = height;
            this.width = width;
        }

        /**
         * Binds the stored ad to its wrapper on the first call after a load, then returns that
         * wrapper. Returns null when no ad is loaded, no UIProvider is set, or the provider
         * returns no views. Synchronized so two calls on one unit do not populate its wrappers at
         * the same time.
         */
        @Override
        public synchronized View getView(Context context, Map uiConfig) {
            // Recorded before populating, so a click on this view is credited to this unit even
            // when several units share the data.
            mReusableData.activatedUnit = this;

            // populate the views with the loaded ad data
            if (mReusableData.appInstallAd != null && !isAppInstallAdViewReady) {
                populateAppInstallAdView(mReusableData.appInstallAd, uiConfig);
            } else if (mReusableData.contentAd != null && !isContentAdViewReady) {
                populateContentAdView(mReusableData.contentAd, uiConfig);
            }

            // init nativeView according to its type
            View nativeView = null;
            // Only a wrapper whose flag was set by a completed populate is returned, so a wrapper
            // left unbound by an aborted populate is never handed out.
            if (isAppInstallAdViewReady) {
                nativeView = appInstallAdView;
            } else if (isContentAdViewReady) {
                nativeView = contentAdView;
            }

            // Forces a redraw so the newly bound assets show even if the wrapper is already
            // attached.
            if(nativeView != null)
                nativeView.invalidate();
            return nativeView;
        }

        @Override
        public String serviceName() {
            return "AdMobNative";
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void destroy() {
        }

        /**
         * Converts an Android Uri to a URL string by rebuilding it through the three-part
         * java.net.URI constructor, which quotes characters that are not legal in a URI. Returns
         * null for a null Uri or when URISyntaxException or MalformedURLException is thrown.
         */
        private static final String Uri2Url(Uri uri) {
            if (uri != null) {
                URI juri;
                try {
                    juri = new URI(uri.getScheme(), uri.getSchemeSpecificPart(), uri.getFragment());

                    URL jurl = juri.toURL();
                    return jurl.toString();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Builds the content-ad wrapper from views supplied by the UI provider. The array must
         * hold at least seven views: the root at 0, then headline, image, body and call to action,
         * with the logo at 5 and the advertiser at 6.
         */
        private void populateContentAdView(NativeContentAd nativeContentAd, Map uiParams) {
            this.mReusableData.contentAd = nativeContentAd;

            log("populateContentAdView,contentAdView=" + contentAdView);
            // The wrapper is kept across populates and is discarded only in onDeactivated.
            if (contentAdView == null) {
                contentAdView = new NativeContentAdView(mContext);
            }

            // Without a UI provider nothing is bound, the ready flag stays false, and getView
            // returns null.
            if (KTPromoteManager.UIProvider != null) {
                // We rely on UIProvider to create the views
                KTPromoteUIProvider uiProvider = KTPromoteManager.UIProvider;

                View[] uiViews = uiProvider.createViews(mContext, this, uiParams);
                if (uiViews == null) {
                    return; // Stop the procedure if no views are returned from UI provider
                }

                View adView = uiViews[0];
                adView.setVisibility(View.VISIBLE);

                contentAdView.setHeadlineView(uiViews[1]);
                contentAdView.setImageView(uiViews[2]);
                contentAdView.setBodyView(uiViews[3]);
                contentAdView.setCallToActionView(uiViews[4]);
                contentAdView.setAdvertiserView(uiViews[6]);
                contentAdView.setLogoView(uiViews[5]);

                // The flag is reset by loadPromoteUnit and onDeactivated, so each new load or
                // wrapper gets its ad bound again.
                if(!isContentAdViewReady) {
                    contentAdView.setNativeAd(nativeContentAd);
                    isContentAdViewReady = true;
                }

                // Clearing old children first keeps a single root inside the wrapper when it is
                // populated again after a reload.
                contentAdView.removeAllViews();
                contentAdView.addView(adView);
            }
        }

        /**
         * Does the same for install ads but needs at least eight views: the root, headline, image,
         * body and call to action, then the icon at 5, price at 6 and store at 7.
         */
        private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, Map uiParams) {
            mReusableData.appInstallAd = nativeAppInstallAd;
            log("populateAppInstallAdView,appInstallAdView=" + appInstallAdView);

            if (appInstallAdView == null) {
                appInstallAdView = new NativeAppInstallAdView(mContext);
            }

            if (KTPromoteManager.UIProvider != null) {

                // We rely on UIProvider to create the views
                KTPromoteUIProvider uiProvider = KTPromoteManager.UIProvider;

                View[] uiViews = uiProvider.createViews(mContext, this, uiParams);
                if (uiViews == null) {
                    return; // Stop the procedure if no views are returned from UI provider
                }

                View adView = uiViews[0];
                adView.setVisibility(View.VISIBLE);

                appInstallAdView.removeAllViews();
                appInstallAdView.addView(adView);

                appInstallAdView.setHeadlineView(uiViews[1]);
                appInstallAdView.setImageView(uiViews[2]);
                appInstallAdView.setBodyView(uiViews[3]);
                appInstallAdView.setCallToActionView(uiViews[4]);
                appInstallAdView.setIconView(uiViews[5]);
                appInstallAdView.setPriceView(uiViews[6]);
                appInstallAdView.setStoreView(uiViews[7]);

                if(!isAppInstallAdViewReady) {
                    appInstallAdView.setNativeAd(nativeAppInstallAd);
                    isAppInstallAdViewReady = true;
                }
            }
        }

        /**
         * Reuse needs loaded data, a target of this exact class, and the same service name, unit
         * id and position id; a null position on either side makes the answer false.
         */
        @Override
        public boolean isCanReuseByUnit(KTPromoteUnit targetUnit) {
            boolean isCanReuse = false;

            if (targetUnit instanceof KTNativeAdMobPromoteUnit) {
                if (status == DATA_STATUS_LOADSUCCESS
                        && targetUnit != null
                        && getPosition() != null
                        && targetUnit.getPosition() != null
                        && getClass() == targetUnit.getClass()
                        && getService().serviceName().equals(targetUnit.getService().serviceName())
                        && getUnitId().equals(targetUnit.getUnitId())
                        && getPosition().configuration.positionId.equals(
                        targetUnit.getPosition().configuration.positionId)) {

                    isCanReuse = true;
                }
            }

            return isCanReuse;
        }

        /**
         * Shares rather than copies: the target receives this unit's ReusableData reference, so
         * both read and reload the same ad. Nothing happens unless this unit's data is loaded, and
         * a target of another type throws ClassCastException.
         */
        @Override
        public boolean cloneDataTo(KTPromoteUnit targetUnit) {
            boolean isCloneSuccess = false;

            if (status == DATA_STATUS_LOADSUCCESS) {
                KTNativeAdMobPromoteUnit tar = (KTNativeAdMobPromoteUnit) targetUnit;
                tar.mReusableData = this.mReusableData;

                tar.status = DATA_STATUS_LOADSUCCESS;
                isCloneSuccess = true;
            }

            return isCloneSuccess;
        }

        /**
         * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
         */
        @Override
        public long cacheValidTime() {
            return 1000 * 60 * 30;
        }

        @Override
        public Object reuseIdentifier() {
            // Units sharing data through cloneDataTo return the identical holder object here.
            return mReusableData;
        }

        /**
         * Reloads through the service with a null listener, so only onLoad on the unit reports the
         * outcome. Example: a lastRefreshTime 31 minutes old gives an age of 1,860,000 ms, which
         * is above 1,800,000, so a reload starts; with lastRefreshTime 0, only isForce triggers
         * one.
         */
        @Override
        public boolean refresh(boolean isForce) {
            boolean isCanRefresh = false;
            if (!mReusableData.isInLoading) {
                long curTime = System.currentTimeMillis();
                if (isForce ||
                        (mReusableData.lastRefreshTime > 0
                                && curTime - mReusableData.lastRefreshTime > cacheValidTime())) {

                    getService().loadPromoteUnit(this, null);
                    isCanRefresh = true;
                }
            }
            return isCanRefresh;
        }

        /**
         * Frees both wrappers and clears the ready flags so the next getView builds fresh ones;
         * the ad in ReusableData is kept, so it can be shown again without a reload.
         */
        @Override
        public void onDeactivated() {
            if (contentAdView != null) {
                contentAdView.destroy();
                contentAdView = null;
            }

            if (appInstallAdView != null) {
                appInstallAdView.destroy();
                appInstallAdView = null;
            }

            isContentAdViewReady = false;
            isAppInstallAdViewReady = false;

            log("onDeactivated,cleared views");

            super.onDeactivated();
        }

        /**
         * This and the other getters read the install ad first and fall back to the content ad,
         * returning null when neither is loaded.
         */
        @Override
        public CharSequence title() {
            if (mReusableData.appInstallAd != null) {
                return mReusableData.appInstallAd.getHeadline();
            } else if (mReusableData.contentAd != null) {
                return mReusableData.contentAd.getHeadline();
            }

            return null;
        }

        @Override
        public CharSequence subtitle() {
            // Example: store "Store" and price "1.99" give "Store 1.99"; an empty or null price
            // leaves the store alone.
            if (mReusableData.appInstallAd != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(mReusableData.appInstallAd.getStore());

                if (!TextUtils.isEmpty(mReusableData.appInstallAd.getPrice())) {
                    builder.append(' ');
                    builder.append(mReusableData.appInstallAd.getPrice());
                }

                return builder.toString();
            } else if (mReusableData.contentAd != null) {
                return mReusableData.contentAd.getAdvertiser();
            }

            return null;
        }

        @Override
        public CharSequence description() {
            if (mReusableData.appInstallAd != null) {
                return mReusableData.appInstallAd.getBody();
            } else if (mReusableData.contentAd != null) {
                return mReusableData.contentAd.getBody();
            }

            return null;
        }

        @Override
        public CharSequence iconUrl() {
            // Install ads supply their icon and content ads their logo as the icon image.
            NativeAd.Image image = null;
            if (mReusableData.appInstallAd != null) {
                image = mReusableData.appInstallAd.getIcon();
            } else if (mReusableData.contentAd != null) {
                image = mReusableData.contentAd.getLogo();
            }

            return image != null ? Uri2Url(image.getUri()) : null;
        }

        @Override
        public CharSequence imageUrl() {
            List<NativeAd.Image> images = null;
            if (mReusableData.appInstallAd != null) {
                images = mReusableData.appInstallAd.getImages();
            } else if (mReusableData.contentAd != null) {
                images = mReusableData.contentAd.getImages();
            }

            // Only the first image is used, matching setRequestMultipleImages(false) in the load
            // options.
            return (images != null && !images.isEmpty()) ? Uri2Url(images.get(0).getUri()) : null;
        }

        @Override
        public int contentType() {
            // With no ad of either kind loaded, the base class decides the type.
            if (mReusableData.appInstallAd != null) {
                return TYPE_INSTALL_AD;
            } else if (mReusableData.contentAd != null) {
                return TYPE_CONTENT_AD;
            }

            return super.contentType();
        }

    }
}
