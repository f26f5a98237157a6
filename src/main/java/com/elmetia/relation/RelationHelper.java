package com.elmetia.relation;

import com.elmetia.core.UrlHelper;
import com.elmetia.core.page.ListPage;
import com.elmetia.network.api.RequestHelper;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

/** The player's relations to others. */
public class RelationHelper {
	/** Accepts or declines an invite; the request is the page's, cancelled with its others. */
	public static void respondInvite(ListPage page, String messageId, boolean accept, KTNetRequestAdapter listener) {
		KTNetRequest request = RequestHelper.createRequest(UrlHelper.buildUrl("relation/invite/respond", 1), true, listener);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.addParameter("id", messageId);
		// The boolean is sent as its text, "true" or "false".
		request.addParameter("accept", accept);
		// The page holds the request, so when the page cancels it, the listener hears nothing.
		page.addRequest(RequestHelper.send(request));
	}
}
