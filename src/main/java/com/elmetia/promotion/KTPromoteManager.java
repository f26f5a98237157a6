package com.elmetia.promotion;

import android.content.Context;

import com.elmetia.core.ContextHolder;
import com.elmetia.promotion.mediation.MediationService;
import com.elmetia.promotion.ui.AdViewProvider;
import com.elmetia.sdk.R;
import com.lanvotec.net.KTNetDefaultDispatcher;
import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.util.KTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The promotion engine: reads the positions from res/raw/kt_promote_positions.json, registers and
 * starts the promote services, and loads units for the positions of each service that reports
 * itself available.
 */
public class KTPromoteManager {
	public static KTPromoteUIProvider UIProvider;
	/** Per ad network, the units it loaded since the SDK started. */
	public static final Map<String, AdLoadStatistics> sUnitsLoadStatistics = new ConcurrentHashMap<String, AdLoadStatistics>();
	/** Ad networks whose views take clicks on their parts only, not on the whole (a setting). */
	public static final Set<String> fullClickDisabledNetworks = ConcurrentHashMap.newKeySet();

	private static final String ADMOB_PLUGIN = "com.lanvotec.plugin.promotion.admob.KTPluginAdMob";
	private static final Map<String, KTPromoteService> services = new LinkedHashMap<String, KTPromoteService>();
	private static final Map<String, KTPromotePosition> positions = new LinkedHashMap<String, KTPromotePosition>();

	public static class AdLoadStatistics {
		public int successCount;
	}

	public static void start(Context context) {
		UIProvider = AdViewProvider.getInstance();
		// start resets all state, so a second call does not keep the previous services, positions
		// or counts.
		services.clear();
		positions.clear();
		sUnitsLoadStatistics.clear();
		// Positions are read before any service starts, because an available service loads units
		// for the positions it finds.
		readPositions(context);
		register(context, MediationService.getInstance());
		// the AdMob plug-in is optional: it is there when the app ships it
		try {
			// The class must be both a KTPlugin and a KTPromoteService; otherwise the casts throw
			// ClassCastException, which this catch does not take.
			KTPlugin admob = (KTPlugin) Class.forName(ADMOB_PLUGIN).newInstance();
			admob.onCreate(context);
			register(context, (KTPromoteService) admob);
		} catch (ReflectiveOperationException e) {
			KTLog.d("KTPromoteManager", "no plug-in " + ADMOB_PLUGIN);
		}
	}

	private static void readPositions(Context context) {
		try {
			JSONArray list = new JSONObject(new String(KTNetDefaultDispatcher.readAll(
					context.getResources().openRawResource(R.raw.kt_promote_positions)), "UTF-8"))
					.getJSONArray("positions");
			// A missing key stops start with an IllegalStateException, because getString and
			// getJSONArray throw where the opt methods would not. An unreadable file does the
			// same.
			for (int i = 0; i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				KTPromotePosition.Configuration configuration = new KTPromotePosition.Configuration();
				configuration.positionId = json.getString("position_id");
				configuration.layoutCode = json.getString("layout_code");
				JSONArray networks = json.getJSONArray("ad_networks");
				for (int n = 0; n < networks.length(); n++) {
					KTPromotePosition.Configuration.AdNetwork network = new KTPromotePosition.Configuration.AdNetwork();
					network.code = networks.getJSONObject(n).getString("code");
					network.unitId = networks.getJSONObject(n).getString("unit_id");
					configuration.adNetworks.add(network);
				}
				// A value of 0 or a missing value adds no delay-close strategy.
				int delayClose = json.optInt("delay_close_seconds");
				if (delayClose > 0) {
					KTPromoteStrategy.DelayClose strategy = new KTPromoteStrategy.DelayClose();
					strategy.timeAsSeconds = delayClose;
					configuration.strategies.add(strategy);
				}
				// A repeated position_id replaces the earlier position but keeps its first place
				// in the order.
				positions.put(configuration.positionId, new KTPromotePosition(configuration));
			}
		} catch (JSONException | IOException e) {
			throw new IllegalStateException("unreadable promotion positions", e);
		}
	}

	private static void register(Context context, KTPromoteService service) {
		services.put(service.serviceName(), service);
		// Init and start follow the put, so a lookup by name already finds the service when it
		// calls back.
		service.initWithConfiguration(context, new KTPromoteService.Configuration());
		service.start(context);
	}

	public static KTPromotePosition positionById(String positionId) {
		return positions.get(positionId);
	}

	/** A service that became available (1) loads units for its positions. */
	public static void onServiceAvailabilityChanged(Context context, KTPromoteService service, int availability) {
		// Any other value leaves the loaded units as they are.
		if (availability == 1) {
			for (KTPromotePosition position : positions.values()) {
				position.loadUnits(context, service);
			}
		}
	}

	public static void onUnitLoad(KTPromoteUnit unit, boolean success) {
		String adNetwork = unit.adNetwork();
		if (adNetwork != null) {
			// A failed load still creates the network's entry, with a count of 0.
			sUnitsLoadStatistics.putIfAbsent(adNetwork, new AdLoadStatistics());
			if (success) {
				sUnitsLoadStatistics.get(adNetwork).successCount++;
			}
		}
	}

	/** A used-up unit (clicked) leaves its position, which loads another. */
	public static void onPromoteUnitInvalidated(KTPromoteUnit unit) {
		if (unit.getPosition() != null) {
			unit.getPosition().replace(unit);
		}
	}

	public static boolean disableFullClickForAdNetwork(String adNetwork) {
		return fullClickDisabledNetworks.contains(adNetwork);
	}

	/** Whether the ad network is the SDK's own mediation rather than an outside network. */
	public static boolean isLocalService(String adNetwork) {
		KTPromoteService service = services.get(adNetwork);
		return service != null && service.isMediation();
	}

	/** The name shown for an ad network: a plug-in's localized name, else null. */
	public static String adNetworkName(String adNetwork) {
		KTPromoteService service = services.get(adNetwork);
		// A service that is not a KTPlugin, or a name not registered, gives null.
		return service instanceof KTPlugin ? ((KTPlugin) service).localizedName(ContextHolder.getContext()) : null;
	}
}
