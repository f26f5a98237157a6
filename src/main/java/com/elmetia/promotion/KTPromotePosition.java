package com.elmetia.promotion;

import android.content.Context;

import com.elmetia.core.ContextHolder;
import com.elmetia.core.ui.DisplayInfo;
import com.elmetia.tools.PromotionLoader;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A place in the game's screens where promotions show, as the positions file configures it. It
 * keeps the units loaded for it, in load order, and loads a new one for each unit that expires or
 * is used up.
 */
public class KTPromotePosition {
	/**
	 * This is how many of a page's messages come before its units.
	 */
	private static final int UNIT_AFTER_MESSAGES = 2;

	public final Configuration configuration;
	/**
	 * The list is copy-on-write because firstCache removes units while iterating, and loads add
	 * units from callbacks.
	 */
	private final List<KTPromoteUnit> units = new CopyOnWriteArrayList<KTPromoteUnit>();

	public KTPromotePosition(Configuration configuration) {
		this.configuration = configuration;
	}

	/** Hears the units loaded for a page of a list. */
	public interface BatchLoadListener {
		void onBatchLoadFinish(PageLoadInfo info);
	}

	/** The units for one page of a list: the page's number and message count, and its units. */
	public static class PageLoadInfo {
		public final int pageNumber;
		public final int messageCount;
		public final List<KTPromoteUnit> units;

		public PageLoadInfo(int pageNumber, int messageCount, List<KTPromoteUnit> units) {
			this.pageNumber = pageNumber;
			this.messageCount = messageCount;
			this.units = units;
		}

		public boolean hasData() {
			return !units.isEmpty();
		}
	}

	/** Makes the list item that shows a unit. */
	public interface UnitUIProvider {
		Object unitUIItem(KTPromoteUnit unit);

		Class unitClass();
	}

	public static class Configuration {
		public String positionId;
		public String layoutCode;
		public List<AdNetwork> adNetworks = new ArrayList<AdNetwork>();
		public List<KTPromoteStrategy> strategies = new ArrayList<KTPromoteStrategy>();

		/** An ad network that fills the position: the service's name and its unit id. */
		public static class AdNetwork {
			public String code;
			public String unitId;
		}
	}

	public void log(String message) {
		KTLog.d("KTPromotePosition", "[" + configuration.positionId + "]" + message);
	}

	/** Loads a unit for each of this position's ad networks that the service serves. */
	void loadUnits(Context context, KTPromoteService service) {
		for (Configuration.AdNetwork network : configuration.adNetworks) {
			// A service loads only the entries whose code is its name, so a network listed twice
			// loads two units.
			if (network.code.equals(service.serviceName())) {
				loadUnit(context, service, network);
			}
		}
	}

	/** Loads a unit from the network, or from a kept unit that it can reuse. */
	private void loadUnit(Context context, KTPromoteService service, Configuration.AdNetwork network) {
		// Units are sized to the whole screen, in dp.
		int width = SysUtils.px2dip(context, DisplayInfo.screenRect.width());
		int height = SysUtils.px2dip(context, DisplayInfo.screenRect.height());
		KTPromoteUnit unit = service.createPromoteUnit(context, width, height, network.unitId);
		unit.setService(service);
		unit.setPosition(this);
		unit.setUnitId(network.unitId);
		unit.preferredAdNetwork = network;
		for (KTPromoteUnit kept : units) {
			// Reuse copies a kept unit's data into the new one and adds it at once, with no
			// request. The kept unit stays in the list too.
			if (kept.isCanReuseByUnit(unit) && kept.cloneDataTo(unit)) {
				unit.onLoad(true);
				units.add(unit);
				return;
			}
		}
		service.loadPromoteUnit(unit, new KTPromoteService.Listener() {
			@Override
			public void onLoadPromoterSuccess(KTPromoteUnit loaded) {
				// Only a successful load joins the list. A failed one is logged and dropped.
				units.add(loaded);
				loaded.log("loaded");
			}

			@Override
			public void onLoadPromoterFailed(KTPromoteUnit failed) {
				failed.log("load failed");
			}
		});
	}

	/**
	 * The first kept unit that has not expired; expired ones are dropped and loaded anew, and
	 * destroyed unless a page still shows them.
	 */
	public KTPromoteUnit firstCache() {
		for (KTPromoteUnit unit : units) {
			if (!unit.isExpired()) {
				return unit;
			}
			// The loop's snapshot does not see the successor that replace may add.
			replace(unit);
			// A unit still on screen is not destroyed here.
			if (!PromotionLoader.isShown(unit)) {
				unit.destroy();
			}
		}
		return null;
	}

	/** Drops a used-up unit and loads another in its place. */
	void replace(KTPromoteUnit unit) {
		// Only a unit still in the list is replaced, so a second call for the same unit loads
		// nothing.
		if (units.remove(unit)) {
			// The successor comes from the same service and ad network entry as the unit it
			// replaces.
			loadUnit(ContextHolder.getContext(), unit.getService(), unit.preferredAdNetwork);
		}
	}

	public void onShow() {
		log("show");
	}

	/** The position left the screen: its units drop their views. */
	public void onDeactivated() {
		for (KTPromoteUnit unit : units) {
			unit.onDeactivated();
		}
	}

	/**
	 * Puts the page's units into the list, which ends with the page's messages: each after the
	 * page's second message (or its last, when it has fewer).
	 */
	@SuppressWarnings("unchecked")
	public void insertUnitsToList(List list, PageLoadInfo info, UnitUIProvider provider) {
		// The page's messages start at size - messageCount, and units go after the second one. A
		// list of 12 ending in 10 messages gives 12 - 10 + 2 = 4; with 1 message it gives 12 - 1 +
		// 1 = 12, the end.
		int index = list.size() - info.messageCount + Math.min(UNIT_AFTER_MESSAGES, info.messageCount);
		for (KTPromoteUnit unit : info.units) {
			Object item = provider.unitUIItem(unit);
			// Items of another class are skipped without moving the index, so the units that pass
			// stay together and in order.
			if (provider.unitClass().isInstance(item)) {
				list.add(index++, item);
			}
		}
	}

	/** The position's strategy of that class, or null. */
	public KTPromoteStrategy strategyForType(Class<? extends KTPromoteStrategy> type) {
		for (KTPromoteStrategy strategy : configuration.strategies) {
			if (type.isInstance(strategy)) {
				return strategy;
			}
		}
		return null;
	}
}
