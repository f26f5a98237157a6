/*
 * Provides a single shared ad service whose units fetch one ad per request from the mediation
 * server and send its load, show and click tracking URLs. createPromoteUnit makes a MediationUnit
 * of the given size, and loadPromoteUnit lets that unit build its request parameters and call
 * AdRequester. A successful reply stores the first ad, then runs onLoad, which sends the load-over
 * URLs, and only then marks the data as loaded. All tracking requests share one single-thread
 * executor. Failed requests wait in a shared pending list and are sent again, within their retry
 * budget, the next time any unit tracks URLs.
 */
package com.elmetia.promotion.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanvotec.net.KTNetDefaultDispatcher;
import com.lanvotec.net.KTNetModelParser;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.net.KTNetResponse;
import com.elmetia.promotion.KTPromoteManager;
import com.elmetia.promotion.KTPromoteService;
import com.elmetia.promotion.KTPromoteUnit;
import com.elmetia.promotion.ad.request.AdRequester;
import com.elmetia.promotion.ad.response.AdResponse;
import com.elmetia.promotion.ui.AdViewProvider;
import com.elmetia.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MediationService implements KTPromoteService {

	private static MediationService instance;

	private int state;

	Context context;

	/**
	 * Creates the instance lazily; synchronized so that two first calls at the same time cannot
	 * create two instances.
	 */
	public static synchronized MediationService getInstance() {
		if (instance == null) {
			instance = new MediationService();
		}
		return instance;
	}

	@Override
	public String serviceName() {
		return "ElmeTiaMediation";
	}

	@Override
	public void setTestMode(boolean test) {
	}

	@Override
	public boolean isMediation() {
		return true;
	}

	@Override
	public int availability() {
		return state;
	}

	@Override
	public void start(Context context) {
		// The new state is kept for availability() and also passed to the manager.
		state = 1;
		KTPromoteManager.onServiceAvailabilityChanged(context, this, state);
	}

	@Override
	public void initWithConfiguration(Context context, Configuration configuration) {
		// Only the context is kept; the configuration is not read here.
		this.context = context;
	}

	@Override
	public KTPromoteUnit createPromoteUnit(Context context, int width, int height, String adType) {
		MediationUnit mediationUnit = new MediationUnit(context);
		mediationUnit.adWidth = width;
		mediationUnit.adHeight = height;
		return mediationUnit;
	}

	@Override
	public void loadPromoteUnit(KTPromoteUnit unit, KTPromoteService.Listener listener) {
		// Expects a unit made by createPromoteUnit; any other KTPromoteUnit type makes this cast
		// throw ClassCastException.
		if (unit != null) {
			((MediationUnit) unit).loadAd(listener);
		}
	}

	public static class MediationUnit extends KTPromoteUnit {
		/**
		 * Shared by all units; requests whose dispatch failed are kept here while retries remain,
		 * and go out again with the next tracking URLs.
		 */
		private static List<TrackingRequest> pendingRequests = Collections
				.synchronizedList(new ArrayList<TrackingRequest>());
		private static ThreadPoolExecutor executor;
		private static KTNetModelParser parser;
		public int adWidth;
		public int adHeight;
		private AdResponse.Ad ad;
		private View view;
		private boolean impressionTracked;
		private Context context;
		private boolean clickTracked;

		public MediationUnit(Context context) {
			super();
			this.context = context;
		}

		@Override
		public long cacheValidTime() {
			return 30 * 60 * 1000;
		}

		@Override
		public String adNetwork() {
			// Before an ad is loaded, this falls back to the base class's preferred network code
			// or service name.
			return ad == null ? super.adNetwork() : ad.networkCode;
		}

		@Override
		public synchronized View getView(Context context, Map params) {

			// The built view is cached until onDeactivated or a successful onLoad clears it, so
			// repeated calls return the same instance.
			if (view != null) {
				return view;
			}

			// In loadAd, setDataStatus(DATA_STATUS_LOADSUCCESS) runs after onLoad, so a getView
			// call made from inside onLoad still gets null here.
			if (dataStatus() != DATA_STATUS_LOADSUCCESS || ad == null) {
				return null;
			}

			View[] views = AdViewProvider.getInstance().createViews(context, this, params);
			if (views == null || views.length <= 0) {
				return null;
			}

			// The first created view is returned and cached; the other views are used only for the
			// click wiring below.
			view = views[0];

			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					onClicked();
				}
			};

			if (!KTPromoteManager.disableFullClickForAdNetwork(ad.networkCode)) {
				view.setOnClickListener(onClickListener);
			}
			else {
				// full-view clicks are disabled for this ad network, so only the other created views get the listener
				for (View v : views) {
					if (view != v && v != null) {
						v.setOnClickListener(onClickListener);
					}
				}
			}

			return view;
		}

		/**
		 * Static and synchronized, so the shared executor and parser are created once and requests
		 * are prepared one at a time.
		 */
		private static synchronized void dispatch(final TrackingRequest req) {

			// A request whose retries are below zero, or whose URL is empty, is dropped without
			// being requeued.
			if (!req.isValid()) {
				return;
			}

			try {

				if (executor == null) {
					ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(30);
					// A single worker thread with at most 30 tasks waiting in its queue.
					executor = new ThreadPoolExecutor(1, 1, 15L, TimeUnit.SECONDS, queue);
				}

				if (parser == null) {
					parser = new KTNetModelParser() {

						@Override
						public boolean checkSuccess(KTNetRequest request, KTNetResponse response, Object mimeObj) {
							// Only HTTP 200 counts as success; any other status reaches the
							// listener below as a failure and is requeued.
							return response.statusCode == 200;
						}

						@Override
						public Object parseSuccessModel(KTNetRequest request, KTNetResponse response, Object mimeObj) {
							return mimeObj;
						}

						@Override
						public Object parseFailureModel(KTNetRequest request, KTNetResponse response, Object mimeObj) {
							return mimeObj;
						}
					};
				}
				KTNetRequest networkModel = new KTNetRequest();
				networkModel.setURL(req.url);
				networkModel.setExecuteService(executor);
				networkModel.setModelParser(parser);

				if (req.headers != null) {
					for (String key : req.headers.keySet()) {
						networkModel.addHttpHeader(key, req.headers.get(key));
					}
				}
				networkModel.addListener(new KTNetRequestAdapter() {
					@Override
					public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject,
							Object failureObject) {
						if (!success) {
							requeue(req);
						}
					}
				});
				KTNetDefaultDispatcher dispatcher = new KTNetDefaultDispatcher();
				dispatcher.dispatchRequest(networkModel);

			} catch (Exception e) {
				requeue(req);
			}

		}

		private static void requeue(TrackingRequest req) {
			// Each failure uses up one retry. Starting at 3, a request is sent with 3, 2, 1 and 0
			// left, so four sends in all; the fourth failure makes it -1, and it is removed.
			--req.retriesLeft;
			if (req.isValid()) {
				// TrackingRequest does not override equals, so contains checks identity and the
				// same request object is never queued twice.
				if (!pendingRequests.contains(req)) {
					pendingRequests.add(req);
				}
			}
			else {
				pendingRequests.remove(req);
			}
		}

		private static String applyFilters(Context context, String url, AdResponse.Ad ad) {

			// Without replacements the URL goes out unchanged. Otherwise each replacement is
			// applied in list order to the output of the one before it.
			if (ad == null || ad.replacements == null) {
				return url;
			}

			for (AdResponse.Ad.Replacement filter : ad.replacements) {
				url = filter.replaceIn(context, url);
			}
			return url;
		}

		private void trackUrls(Context context, List<String> urls) {
			TrackingRequest[] retries;
			// The snapshot and the clear run under the list's own lock. A request requeued at the
			// same moment therefore lands either in the snapshot or in the emptied list, and is
			// never lost.
			synchronized (pendingRequests) {
				retries = pendingRequests.toArray(new TrackingRequest[0]);
				pendingRequests.clear();
			}
			// Pending retries from any unit go out before this call's new URLs.
			for (TrackingRequest retry : retries) {
				dispatch(retry);
			}
			if (urls != null) {
				for (String unfiltered : urls) {
					TrackingRequest req = new TrackingRequest();
					req.url = applyFilters(context, unfiltered, ad);
					// Reads ad.httpHeaders, so this throws NullPointerException once destroy has
					// cleared ad.
					req.headers = ad.httpHeaders;
					dispatch(req);
				}
			}
		}

		@Override
		public void onLoad(boolean success) {
			super.onLoad(success);
			// Every load resets both flags, so each new ad's impression and click are tracked once
			// each.
			clickTracked = impressionTracked = false;
			if (success) {
				// Drops the cached view so that getView builds one for the new ad.
				view = null;
				trackUrls(context, ad.loadOverUrls);
			}
		}

		@Override
		public void logImpressed() {
			super.logImpressed();
			// The flag limits the show URLs to one send per loaded ad, while the base class still
			// logs every impression.
			if (!impressionTracked) {
				impressionTracked = true;
				trackUrls(context, ad.showUrls);
			}
		}

		@Override
		public void onClicked() {
			super.onClicked();
			// inAppOpen chooses between ToastUtil.handleLink and ToastUtil.openUrl for the landing
			// URL.
			if (ad.inAppOpen) {
				ToastUtil.handleLink(ad.landingUrl);
			}
			else {
				ToastUtil.openUrl(ad.landingUrl);
			}
			if (!clickTracked) {
				clickTracked = true;
				trackUrls(context, ad.clickUrls);
			}
		}

		@Override
		public String serviceName() {
			return getService() != null ? getService().serviceName() : null;
		}

		@Override
		public void pause() {
			// ignore
		}

		@Override
		public void resume() {
			// ignore
		}

		@Override
		public void destroy() {
			ad = null;
			context = null;
		}

		@Override
		public Object reuseIdentifier() {
			// The ad object itself is the reuse key. The base class compares keys with ==, so only
			// units holding the same ad instance count as reused, for example after cloneDataTo.
			return ad;
		}

		@Override
		public boolean cloneDataTo(KTPromoteUnit other) {
			boolean r = false;
			// Only the ad reference is shared; the target's size, cached view and tracking flags
			// are left as they are.
			if (ad != null && other instanceof MediationUnit) {
				((MediationUnit) other).ad = ad;
				r = true;
			}
			return r;
		}

		public void loadAd(final KTPromoteService.Listener listener) {

			HashMap<String, String> dict = new HashMap<String, String>();
			dict.put("ad_unit_width", String.valueOf(adWidth));
			dict.put("ad_unit_height", String.valueOf(adHeight));
			dict.put("ad_num", String.valueOf(1));
			// A position with its configuration must be set before loading, otherwise this line
			// throws NullPointerException.
			dict.put("ad_space_code", getPosition().configuration.positionId);

			// append ad network load statistics
			Map<String, KTPromoteManager.AdLoadStatistics> stats = KTPromoteManager.sUnitsLoadStatistics;
			// The result lists the success count of each network that is not local, for example
			// a:3,b:0.
			StringBuilder sb = new StringBuilder(stats.size());
			for (String adNetwork : stats.keySet()) {

				if (KTPromoteManager.isLocalService(adNetwork)) {
					continue;
				}

				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(adNetwork);
				sb.append(':');
				sb.append(stats.get(adNetwork).successCount);
			}
			if (sb.length() > 0) {
				dict.put("adnetwork_load_statistics", sb.toString());
			}

			AdRequester.requestAd(dict, new KTNetRequestAdapter() {
				public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject,
						Object failureObject) {
					if (success) {
						AdResponse response = (AdResponse) successObject;
						// Only the first ad is used even if more come back; an empty list is
						// handled as a failure.
						if (!response.ads.isEmpty()) {
							ad = response.ads.get(0);
							// onLoad runs before the status is set and before the listener is
							// called, so the load-over URLs are tracked first.
							onLoad(true);
							setDataStatus(DATA_STATUS_LOADSUCCESS);
							if (listener != null) {
								listener.onLoadPromoterSuccess(MediationUnit.this);
							}
						}
						else {
							onLoad(false);
							if (listener != null) {
								listener.onLoadPromoterFailed(MediationUnit.this);
							}
						}
					}
					else {
						onLoad(false);
						if (listener != null) {
							listener.onLoadPromoterFailed(MediationUnit.this);
						}
					}
				}
			});
		}

		@Override
		public void onDeactivated() {
			// Lets the next getView call create a fresh view.
			view = null;
		}

		@Override
		public CharSequence title() {
			return ad != null ? ad.title : null;
		}

		@Override
		public CharSequence subtitle() {
			return ad != null ? ad.optionalText : null;
		}

		@Override
		public CharSequence description() {
			return ad != null ? ad.description : null;
		}

		@Override
		public CharSequence iconUrl() {
			return ad != null ? ad.iconUrl : null;
		}

		@Override
		public CharSequence imageUrl() {
			return ad != null ? ad.imageUrl : null;
		}

		@Override
		public int contentType() {
			// Without an ad this falls back to 2, the same default as the base class.
			return ad != null ? ad.adType : 2;
		}

		public static class TrackingRequest {
			String url;
			int retriesLeft = 3;
			Map<String, String> headers;

			public boolean isValid() {
				return retriesLeft >= 0 && !TextUtils.isEmpty(url);
			}
		}
	}
}
