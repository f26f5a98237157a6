package com.elmetia.network.api;

import com.elmetia.errors.message.ErrorMessage;
import com.elmetia.model.MessageEntry;
import com.elmetia.open.KTError;
import com.lanvotec.net.KTNetDefaultDispatcher;
import com.lanvotec.net.KTNetModelParser;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.net.KTNetResponse;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds and sends the SDK's requests to its server. The server answers
 * {"code": 0 or an error code, "message": text, "data": {...}}: code 0 gives the data, parsed into
 * the request's success class when it has one; any other code gives a KTError whose description is
 * ErrorMessage's text. No reply at all is error 10101, a reply that is not the server's is 10104.
 */
public class RequestHelper {
    public static final int ERROR_NO_CONNECTION = 10101;
    public static final int ERROR_BAD_REPLY = 10104;

    private static final AtomicInteger lastRequestId = new AtomicInteger();

    private static final KTNetModelParser serverParser = new KTNetModelParser() {
        @Override
        public boolean checkSuccess(KTNetRequest request, KTNetResponse response, Object mimeObj) {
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
                model.fromJSON(data, data == null ? null : data.toString());
                return model;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Object parseFailureModel(KTNetRequest request, KTNetResponse response, Object mimeObj) {
            int code = response.statusCode == 0 ? ERROR_NO_CONNECTION : ERROR_BAD_REPLY;
            String message = null;
            if (mimeObj instanceof JSONObject && ((JSONObject) mimeObj).has("code")) {
                code = ((JSONObject) mimeObj).optInt("code");
                message = ((JSONObject) mimeObj).optString("message");
            }
            return new KTError(code, ErrorMessage.getMessage(code, message));
        }
    };

    /**
     * @param needLogin whether the call is made for the logged-in player
     */
    public static KTNetRequest createRequest(String url, boolean needLogin, KTNetRequestAdapter listener) {
        KTNetRequest request = new KTNetRequest();
        request.setURL(url);
        request.setModelParser(serverParser);
        if (listener != null) {
            request.addListener(listener);
        }
        return request;
    }

    /** Sends the request and returns its id. */
    public static int send(KTNetRequest request) {
        new KTNetDefaultDispatcher().dispatchRequest(request);
        return lastRequestId.incrementAndGet();
    }
}
