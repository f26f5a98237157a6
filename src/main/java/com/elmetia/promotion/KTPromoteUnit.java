package com.elmetia.promotion;

import android.content.Context;
import android.view.View;

import com.lanvotec.model.Identifiable;
import com.lanvotec.notification.KTNotification;

import java.util.Map;

/**
 * Base for one loaded promotion from a promote service, tracking its load status, position, cache
 * lifetime and reuse.
 */
public abstract class KTPromoteUnit implements Identifiable {

	public static final String NOTIFICATION_CLICKED = "kt.pr.unit.clicked";

	/**
	 * the state of the promote unit data, mainly used for detecting whether the data has been initialized or not
	 */
	public static int DATA_STATUS_NOTLOAD = 0;
	public static int DATA_STATUS_LOADSUCCESS = 1;
	public static int DATA_STATUS_LOADFAILED = 2;

	public static final boolean VERBOSE = true;

	public abstract View getView(Context context, Map params);

	public String adNetwork() {
		// A preferred ad network's code wins over the service name when set.
		return preferredAdNetwork == null ? serviceName() : preferredAdNetwork.code;
	}

	public abstract void pause();

	public abstract void resume();

	public abstract void destroy();

	public int dataStatus() {
		return status;
	}

	public void setDataStatus(int status) {
		this.status = status;
	}

	private KTPromoteService service;

	public void setService(KTPromoteService service) {
		this.service = service;
	}

	public KTPromoteService getService() {
		return service;
	}

	private String unitId;

	public KTPromotePosition mPosition;

	public void setPosition(KTPromotePosition position) {
		this.mPosition = position;
	}

	public KTPromotePosition getPosition() {
		return mPosition;
	}

	public abstract String serviceName();

	private long loadTime;

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public void logImpressed() {
		KTPromotionAnalytics.logPromoterImpressed(mPosition, this);
	}

	public void logClicked() {
		KTPromotionAnalytics.logPromoterClicked(mPosition, this);
	}

	/**
	 * when one KTPromoteUnit not get from network, which means got from KTPromotePromoter local cache, but it has been destroyed, we have to clone data from this instance
	 * 
	 * @return false by default, sub-class implementation should return true, if some data cloned
	 */
	public boolean cloneDataTo(KTPromoteUnit other) {
		return false;
	}

	/**
	 * when you want to reuse this {@link KTPromoteUnit} as some {@link KTPromoteUnit}, you should set this method return true
	 */
	public boolean isCanReuseByUnit(KTPromoteUnit other) {
		return false;
	}

	/**
	 * used to detect the latest promote unit is the same sdk as this one or not
	 */
	public boolean isReusedFromUnit(KTPromoteUnit other) {
		if (reuseIdentifier() == null) {
			return false;
		}
		// Compares by reference, so two units match only when both return the very same non-null
		// object.
		return reuseIdentifier() == other.reuseIdentifier();
	}

	public Object reuseIdentifier() {
		return null;
	}

	public boolean refresh(boolean userTriggered) {
		return false;
	}

	public long cacheValidTime() {
		// only cache 30 minutes unless specified
		return 30 * 60 * 1000;
	}

	public boolean isExpired() {
		// loadTime stays 0 until a successful load, so a never-loaded unit always counts as
		// expired.
		return System.currentTimeMillis() - loadTime > cacheValidTime();
	}

	/**
	 * assuming there's only one element that would make it expire if this unit got clicked.
	 */
	public void onClicked() {

		logClicked();
		KTNotification notification = new KTNotification(NOTIFICATION_CLICKED);
		notification.sender = this;
		notification.userInfo = mPosition;

		// Posting comes before invalidation so listeners still see this unit's position while it
		// is current.
		com.lanvotec.notification.KTNotificationCenter.post(notification);
		// One click is taken to use up the unit, so the manager is told to drop it.
		KTPromoteManager.onPromoteUnitInvalidated(this);
	}

	/**
	 * when the sub class would be deactivated, clear its expired elements e.g. view, thus expired {@link KTPromoteUnit#getView(Context, Map)} could get called
	 */
	public void onDeactivated() {

	}

	public void log(String message) {
		if (getPosition() != null) {
			// Without a position the message is dropped.
			getPosition().log("[" + adNetwork() + "]" + message);
		}
	}

	public void onLoad(boolean success) {
		if (success) {
			// Only a successful load restarts the cache window; a failure keeps the old timestamp.
			loadTime = System.currentTimeMillis();
		}
		KTPromoteManager.onUnitLoad(this, success);
	}

	public int status;
	public KTPromotePosition.Configuration.AdNetwork preferredAdNetwork;

	public CharSequence title() {
		return null;
	}

	public CharSequence subtitle() {
		return null;
	}

	public CharSequence description() {
		return null;
	}

	public CharSequence iconUrl() {
		return null;
	}

	public CharSequence imageUrl() {
		return null;
	}

	public int contentType() {
		return 2;
	}

	@Override
	public String getId() {
		return unitId;
	}

}
