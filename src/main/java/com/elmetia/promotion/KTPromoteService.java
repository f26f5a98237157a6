package com.elmetia.promotion;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A source of promotion units (the SDK's mediation, or an ad network plug-in). It reports its
 * availability (1 available, 2 unavailable) to KTPromoteManager.onServiceAvailabilityChanged.
 */
public interface KTPromoteService {
    String serviceName();

    void setTestMode(boolean test);

    boolean isMediation();

    int availability();

    void start(Context context);

    void initWithConfiguration(Context context, Configuration configuration);

    /** @param adUnitId the unit id that the position gives this service's ad network */
    KTPromoteUnit createPromoteUnit(Context context, int width, int height, String adUnitId);

    void loadPromoteUnit(KTPromoteUnit unit, Listener listener);

    /** What the positions ask of a service: its ad networks, with their unit ids. */
    class Configuration {
        public List<KTPromotePosition.Configuration.AdNetwork> adNetworks = new ArrayList<KTPromotePosition.Configuration.AdNetwork>();
    }

    interface Listener {
        void onLoadPromoterSuccess(KTPromoteUnit unit);

        void onLoadPromoterFailed(KTPromoteUnit unit);
    }
}
