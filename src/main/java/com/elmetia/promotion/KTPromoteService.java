package com.elmetia.promotion;

import android.content.Context;

/**
 * A source of promotion units (the SDK's mediation, or an ad network plug-in). It reports its
 * availability (1 available, 2 unavailable) to KTPromoteManager.onServiceAvailabilityChanged.
 */
public interface KTPromoteService {
	String serviceName();

	void setTestMode(boolean test);

	/**
	 * Whether this is the SDK's own mediation rather than an ad network plug-in.
	 */
	boolean isMediation();

	int availability();

	void start(Context context);

	void initWithConfiguration(Context context, Configuration configuration);

	/** @param adUnitId the unit id that the position gives this service's ad network */
	KTPromoteUnit createPromoteUnit(Context context, int width, int height, String adUnitId);

	void loadPromoteUnit(KTPromoteUnit unit, Listener listener);

	/** The SDK's settings for a service. */
	class Configuration {
	}

	/**
	 * Hears how loadPromoteUnit ended for a unit.
	 */
	interface Listener {
		void onLoadPromoterSuccess(KTPromoteUnit unit);

		void onLoadPromoterFailed(KTPromoteUnit unit);
	}
}
