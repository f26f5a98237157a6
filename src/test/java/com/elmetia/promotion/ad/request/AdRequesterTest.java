/*
 * Checks AdRequester.requestAd against the local server: which device details go into the ad
 * request, how the reply parses into AdResponse ads with their tracking-URL replacements, and how
 * a refused or failed request reaches the listener as a KTError. The request helper sends one ad
 * request through a Reply listener and waits until that listener has heard the result.
 */
package com.elmetia.promotion.ad.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.elmetia.SdkTestBase;
import com.elmetia.core.Config;
import com.elmetia.open.KTError;
import com.elmetia.promotion.ad.response.AdResponse;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdRequesterTest extends SdkTestBase {
	private Reply request(String space) throws Exception {
		// the SDK's own loads for its positions come first
		await(() -> server.hits("/track/load?ad=") == 2);
		// Once both load hits are in, the SDK's own ad requests are done, so the last
		// game/ad/request the server saw is this helper's.
		Map<String, String> options = new HashMap<String, String>();
		options.put("ad_space_code", space);
		options.put("ad_num", "1");
		Reply reply = new Reply();
		AdRequester.requestAd(options, reply);
		return reply.await();
	}

	@Test
	public void requestsAnAdWithDeviceDetailsAndParsesTheReply() throws Exception {
		Reply reply = request("ad_inbox_list");
		Map<String, String> sent = server.lastParameters("game/ad/request");
		assertEquals("ad_inbox_list", sent.get("ad_space_code"));
		assertEquals(Build.MANUFACTURER, sent.get("make"));
		assertEquals(Build.MODEL, sent.get("model"));
		assertEquals(Build.BRAND, sent.get("brand"));
		assertEquals(String.valueOf(game.getResources().getDisplayMetrics().widthPixels), sent.get("device_width"));
		assertEquals(Build.DEVICE, sent.get("device_type"));
		assertTrue(sent.get("user_agent").length() > 0);
		// No advertising id is sent, and the second request below shows it stays absent.
		assertFalse(sent.containsKey("gaid"));

		AdResponse.Ad ad = ((AdResponse) reply.successObject).ads.get(0);
		assertEquals(1, ((AdResponse) reply.successObject).ads.size());
		assertEquals("Castle Builder", ad.title);
		assertEquals("Strategy", ad.optionalText);
		assertEquals(1, ad.adType);
		assertTrue(ad.inAppOpen);
		assertEquals("ElmeTiaMediation", ad.networkCode);
		assertEquals("elmetia-sdk", ad.httpHeaders.get("X-Ad-Client"));
		// Load tracking URLs are kept as sent, their placeholders unfilled.
		assertEquals(Arrays.asList(server.url() + "track/load?ad=castle&device=$DEVICE_ID"), ad.loadOverUrls);

		// the replacements put the device's values, or the fixed one, into a tracking URL
		String url = "d=$DEVICE_ID&l=$LANG&ts=$TS&c=$CHANNEL";
		// The ad's replacements are applied in turn: the device id comes from ANDROID_ID, the
		// timestamp is the current time in seconds and the channel is a fixed value, while $LANG
		// stays because the ad has no replacement for it.
		for (AdResponse.Ad.Replacement replacement : ad.replacements) {
			url = replacement.replaceIn(game, url);
		}
		long seconds = System.currentTimeMillis() / 1000;
		assertTrue(url, url.matches("d=device-1&l=\\$LANG&ts=\\d+&c=store"));
		// The timestamp must lie within five seconds of the clock read after the replacements.
		assertTrue(Math.abs(Long.parseLong(url.replaceAll(".*ts=(\\d+).*", "$1")) - seconds) < 5);
		AdResponse.Ad.Replacement lang = new AdResponse.Ad.Replacement();
		lang.key = "$LANG";
		// A replacement made by hand for $LANG fills in the default locale's language, and one for
		// an unknown key leaves the text as it was.
		assertEquals("l=" + Locale.getDefault().getLanguage(), lang.replaceIn(game, "l=$LANG"));
		lang.key = "$NOTHING";
		assertEquals("n=$NOTHING", lang.replaceIn(game, "n=$NOTHING"));

		// a second request still carries no advertising id: the lookup has ended without one
		request("ad_inbox_list");
		assertFalse(server.lastParameters("game/ad/request").containsKey("gaid"));
	}

	@Test
	public void failuresReachTheListenerAsErrors() throws Exception {
		Reply unknown = request("ad_nowhere");
		assertFalse(unknown.success);
		// A space the server does not know comes back as error 20301 with the server's
		// description, while a stopped server gives the network error 10101.
		assertEquals(20301, ((KTError) unknown.failureObject).code);
		assertEquals("This ad space does not exist.", ((KTError) unknown.failureObject).description);

		server.stop();
		Reply offline = request("ad_inbox_list");
		assertEquals(10101, ((KTError) offline.failureObject).code);
	}

	@Test
	public void aReplyWithoutAdsKeepsTheEarlierOnes() throws Exception {
		AdResponse response = (AdResponse) request("ad_inbox_list").successObject;
		AdResponse.Ad ad = response.ads.get(0);
		// A later reply with no ads list leaves the parsed ads in place, the same object still at
		// index 0.
		response.fromJSON(new JSONObject("{\"network_code\": \"other\"}"), null);
		assertEquals(1, response.ads.size());
		assertSame(ad, response.ads.get(0));
	}
}
