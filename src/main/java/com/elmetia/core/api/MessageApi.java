package com.elmetia.core.api;

import com.elmetia.core.UrlHelper;
import com.elmetia.network.api.RequestHelper;
import com.elmetia.result.MessageListResult;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

/** The inbox's calls to the server, each for the logged-in player; each returns its request's id. */
public class MessageApi {
	/**
	 * Every inbox call goes to API version 1 and uses POST, e.g. "{server}v1/msg/delete".
	 */
	private static KTNetRequest create(String path, KTNetRequestAdapter listener) {
		KTNetRequest request = RequestHelper.createRequest(UrlHelper.buildUrl(path, 1), true, listener);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		return request;
	}

	/**
	 * The calls that act on one message send just its "id" parameter.
	 */
	private static int send(String path, String id, KTNetRequestAdapter listener) {
		KTNetRequest request = create(path, listener);
		request.addParameter("id", id);
		return RequestHelper.send(request);
	}

	/** The server's last message id; the success model is the reply's data (JSONObject "last_msgid"). */
	public static int queryLastMsgId(String knownLastMsgId, KTNetRequestAdapter listener) {
		KTNetRequest request = create("msg/last_id", listener);
		request.addParameter("known_msgid", knownLastMsgId);
		return RequestHelper.send(request);
	}

	/** The messages after lastMsgId (0: from the first), as a MessageListResult. */
	public static int requestMessages(int lastMsgId, int pageSize, KTNetRequestAdapter listener) {
		KTNetRequest request = create("msg/list", listener);
		request.addParameter("last_msgid", lastMsgId);
		request.addParameter("page_size", pageSize);
		// Only this call names a success class. The others' success model is what RequestHelper
		// gives by default.
		request.setSuccessClass(MessageListResult.class);
		return RequestHelper.send(request);
	}

	/** @param ids the ids, each after a comma, e.g. ",5,9" */
	public static int markRead(String ids, KTNetRequestAdapter listener) {
		KTNetRequest request = create("msg/read", listener);
		request.addParameter("ids", ids);
		return RequestHelper.send(request);
	}

	/**
	 * Clears the player's whole inbox; no id is sent.
	 */
	public static int clearMessages(KTNetRequestAdapter listener) {
		return RequestHelper.send(create("msg/clear", listener));
	}

	public static int deleteMessage(String id, KTNetRequestAdapter listener) {
		return send("msg/delete", id, listener);
	}

	public static int reportLinkOpened(String id, KTNetRequestAdapter listener) {
		return send("msg/link_opened", id, listener);
	}

	public static int markClicked(String id, KTNetRequestAdapter listener) {
		return send("msg/clicked", id, listener);
	}
}
