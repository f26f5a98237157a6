/*
 * Handles each request in two stages: on a worker thread, perform sends it and reads the body,
 * then the parser decides success and builds the model (without a parser, a 2xx status means
 * success). The result is posted to the main looper, where a cancelled request is dropped and
 * every listener gets the success model or the failure object.
 */
package com.lanvotec.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request over HTTP on its executor (or a shared default one), has its parser judge the
 * reply and calls its listeners on the main thread.
 */
public class KTNetDefaultDispatcher {
    /**
     * Shared by all dispatchers, so at most four requests without their own executor run at once.
     */
    private static final ExecutorService defaultExecutor = Executors.newFixedThreadPool(4);
    /**
     * Applies separately to connecting and to each read, so a whole exchange can take longer than
     * 15 seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public void dispatchRequest(final KTNetRequest request) {
        ExecutorService executor = request.getExecuteService() != null ? request.getExecuteService() : defaultExecutor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    private void execute(final KTNetRequest request) {
        KTNetResponse response = new KTNetResponse();
        Object mimeObj;
        try {
            mimeObj = perform(request, response);
        } catch (IOException e) {
            // An I/O failure becomes the mimeObj, so the parser receives the exception; statusCode
            // stays 0 unless the failure came after the status was read.
            mimeObj = e;
        }

        KTNetModelParser parser = request.getModelParser();
        boolean success;
        Object model;
        try {
            // An IOException always counts as a failure, without asking the parser.
            success = !(mimeObj instanceof IOException) && (parser != null
                    ? parser.checkSuccess(request, response, mimeObj)
                    : response.statusCode >= 200 && response.statusCode < 300);
            if (parser == null) {
                model = mimeObj;
            } else {
                model = success ? parser.parseSuccessModel(request, response, mimeObj)
                        : parser.parseFailureModel(request, response, mimeObj);
            }
        } catch (RuntimeException e) {
            // A parser that throws while judging or parsing turns the result into a failure whose
            // model is built from the exception.
            success = false;
            model = parser != null ? parser.parseFailureModel(request, response, e) : e;
        }

        final boolean finalSuccess = success;
        final Object finalModel = model;
        // The cancel check runs on the main thread just before delivery, so a cancel made before
        // this runnable runs stops every listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (request.isCancelled()) {
                    return;
                }
                for (KTNetRequestAdapter listener : request.getListeners()) {
                    listener.onNetRequestComplete(request, finalSuccess, finalSuccess ? finalModel : null,
                            finalSuccess ? null : finalModel);
                }
            }
        });
    }

    private static Object perform(KTNetRequest request, KTNetResponse response) throws IOException {
        String query = encode(request.getParameters());
        boolean post = request.getHttpMethod() == KTNetRequest.METHOD_POST;
        String url = request.getURL();
        // GET appends the encoded parameters to the URL, after "&" if the URL already has a query;
        // POST sends them as the form body instead.
        if (!post && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            for (Map.Entry<String, String> header : request.getHttpHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }

            response.statusCode = connection.getResponseCode();
            // Statuses of 400 and up read the error stream, which may be null; that gives an empty
            // body.
            InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(readAll(in), "UTF-8");
            try {
                // A body that parses as a JSON object is returned as one; any other text,
                // including an empty body, is returned as the string.
                return new JSONObject(body);
            } catch (JSONException e) {
                return body;
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(Map<String, Object> parameters) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Keys and values are URL-encoded as UTF-8 after String.valueOf, so true becomes
            // "true" and a null value becomes "null".
            query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
