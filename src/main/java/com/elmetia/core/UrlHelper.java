package com.elmetia.core;

/** Builds the URLs of the SDK's server calls. */
public class UrlHelper {
	/** For example "game/ad/request" at version 3 gives "{server}v3/game/ad/request". */
	public static String buildUrl(String path, int version) {
		String server = Config.serverUrl.endsWith("/") ? Config.serverUrl : Config.serverUrl + "/";
		return server + "v" + version + "/" + path;
	}
}
