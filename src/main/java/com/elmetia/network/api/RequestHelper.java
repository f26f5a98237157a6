package com.elmetia.network.api;

import android.os.Handler;
import android.os.Looper;

import com.elmetia.core.GlobalState;
import com.elmetia.errors.message.ErrorMessage;
import com.elmetia.model.MessageEntry;
import com.elmetia.open.KTError;
import com.lanvotec.net.KTNetDefaultDispatcher;
import com.lanvotec.net.KTNetModelParser;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.net.KTNetResponse;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds and sends the SDK's requests to its server. The server answers
 * {"code": 0 or an error code, "message": text, "data": {...}}: code 0 gives the data, parsed into
 * the request's success class when it has one; any other code gives a KTError whose description is
 * ErrorMessage's text. No reply at all is error 10101, a reply that is not the server's is 10104,
 * and a call of the player's without a login is 10201.
 */
public class RequestHelper {
	public static final int ERROR_NO_CONNECTION = 10101;
	public static final int ERROR_BAD_REPLY = 10104;
	public static final int ERROR_NOT_LOGGED_IN = 10201;

	/**
	 * The first id handed out is 1.
	 */
	private static final AtomicInteger lastRequestId = new AtomicInteger();
	private static final Map<Integer, KTNetRequest> running = new ConcurrentHashMap<Integer, KTNetRequest>();
	/**
	 * The keys are weak, so a needLogin request that is never sent drops out once it is collected.
	 */
	private static final Set<KTNetRequest> loginRequests = Collections.synchronizedSet(
			Collections.newSetFromMap(new WeakHashMap<KTNetRequest, Boolean>()));

	private static final KTNetModelParser serverParser = new KTNetModelParser() {
		@Override
		public boolean checkSuccess(KTNetRequest request, KTNetResponse response, Object mimeObj) {
			// Success needs HTTP 200, a JSON object and code 0. A missing code reads as -1 and so
			// fails.
			return response.statusCode == 200 && mimeObj instanceof JSONObject
					&& ((JSONObject) mimeObj).optInt("code", -1) == 0;
		}

		@Override
		public Object parseSuccessModel(KTNetRequest request, KTNetResponse response, Object mimeObj) {
			JSONObject data = ((JSONObject) mimeObj).optJSONObject("data");
			if (request.getSuccessClass() == null) {
				return data;
			}
			try {
				MessageEntry model = (MessageEntry) request.getSuccessClass().newInstance();
				// When the reply has no data, the model gets null for both arguments.
				model.fromJSON(data, data == null ? null : data.toString());
				return model;
			} catch (ReflectiveOperationException e) {
				// A success class that cannot be instantiated without arguments fails here with an
				// unchecked exception.
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Object parseFailureModel(KTNetRequest request, KTNetResponse response, Object mimeObj) {
			// Status 0 means no reply came. Any other failure without a JSON code is taken as a
			// reply that is not the server's.
			int code = response.statusCode == 0 ? ERROR_NO_CONNECTION : ERROR_BAD_REPLY;
			String message = null;
			// When the body has a code, the server's own code and message win, even on an HTTP
			// error status.
			if (mimeObj instanceof JSONObject && ((JSONObject) mimeObj).has("code")) {
				code = ((JSONObject) mimeObj).optInt("code");
				message = ((JSONObject) mimeObj).optString("message");
			}
			return new KTError(code, ErrorMessage.getMessage(code, message));
		}
	};

	/**
	 * @param needLogin whether the call is the logged-in player's: without a login it fails with
	 *            error 10201 and is not sent
	 */
	public static KTNetRequest createRequest(String url, boolean needLogin, KTNetRequestAdapter listener) {
		KTNetRequest request = new KTNetRequest();
		request.setURL(url);
		request.setModelParser(serverParser);
		if (listener != null) {
			request.addListener(listener);
		}
		if (needLogin) {
			loginRequests.add(request);
		}
		return request;
	}

	/** Sends the request and returns its id, with which it can be cancelled. */
	public static int send(final KTNetRequest request) {
		final int id = lastRequestId.incrementAndGet();
		// remove both tests and clears the mark, so the login is checked on the first send only.
		if (loginRequests.remove(request) && !GlobalState.loggedIn) {
			final KTError error = new KTError(ERROR_NOT_LOGGED_IN, ErrorMessage.getMessage(ERROR_NOT_LOGGED_IN, null));
			// The error reaches the listeners on the main thread, after send has returned the id.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					for (KTNetRequestAdapter listener : request.getListeners()) {
						listener.onNetRequestComplete(request, false, null, error);
					}
				}
			});
			return id;
		}
		running.put(id, request);
		// This frees the id when the request ends, whether it succeeds or fails.
		request.addListener(new KTNetRequestAdapter() {
			@Override
			public void onNetRequestComplete(KTNetRequest done, boolean success, Object successObject, Object failureObject) {
				running.remove(id);
			}
		});
		new KTNetDefaultDispatcher().dispatchRequest(request);
		return id;
	}

	/** Cancels a running request: its listeners hear nothing. */
	public static void cancel(int id) {
		// Removing first makes a repeated cancel, or a cancel after completion, do nothing.
		KTNetRequest request = running.remove(id);
		if (request != null) {
			request.cancel();
		}
	}
}
