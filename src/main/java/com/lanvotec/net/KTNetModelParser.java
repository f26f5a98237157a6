package com.lanvotec.net;

/**
 * Judges a reply and turns it into the model its listeners get. mimeObj is the reply's body, a
 * JSONObject when it parses as one, else its text; without any reply it is the exception.
 */
public interface KTNetModelParser {
    /**
     * Never called for an IOException. A runtime exception thrown here makes the request fail.
     */
    boolean checkSuccess(KTNetRequest request, KTNetResponse response, Object mimeObj);

    Object parseSuccessModel(KTNetRequest request, KTNetResponse response, Object mimeObj);

    Object parseFailureModel(KTNetRequest request, KTNetResponse response, Object mimeObj);
}
