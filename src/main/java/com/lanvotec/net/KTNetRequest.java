/*
 * Holds a request's settings, which KTNetDefaultDispatcher reads on a worker thread; only the
 * cancelled flag is volatile.
 */
package com.lanvotec.net;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * One HTTP request: its URL, method (0 GET, 1 POST), parameters, headers, the parser that judges
 * the reply and the listeners that hear the result on the main thread.
 */
public class KTNetRequest {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    private String url;
    private int httpMethod = METHOD_GET;
    /**
     * Kept in insertion order, which is the order in which they are encoded; adding a key again
     * replaces its value in place.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    private final Map<String, String> httpHeaders = new LinkedHashMap<String, String>();
    private Class<?> successClass;
    /**
     * When null, the dispatcher runs the request on its shared pool of four threads.
     */
    private ExecutorService executeService;
    /**
     * When null, success means a 2xx status, and the listeners get the raw reply body.
     */
    private KTNetModelParser modelParser;
    private final List<KTNetRequestAdapter> listeners = new ArrayList<KTNetRequestAdapter>();
    /**
     * Volatile because cancel may be called on another thread than the main thread that checks the
     * flag.
     */
    private volatile boolean cancelled;

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public int getHttpMethod() {
        return httpMethod;
    }

    public void addHttpHeader(String key, String value) {
        httpHeaders.put(key, value);
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    /** The class, a MessageEntry, that a successful reply is parsed into. */
    public void setSuccessClass(Class<?> successClass) {
        this.successClass = successClass;
    }

    public Class<?> getSuccessClass() {
        return successClass;
    }

    public void setExecuteService(ExecutorService executeService) {
        this.executeService = executeService;
    }

    public ExecutorService getExecuteService() {
        return executeService;
    }

    public void setModelParser(KTNetModelParser modelParser) {
        this.modelParser = modelParser;
    }

    public KTNetModelParser getModelParser() {
        return modelParser;
    }

    public void addListener(KTNetRequestAdapter listener) {
        listeners.add(listener);
    }

    public List<KTNetRequestAdapter> getListeners() {
        return listeners;
    }

    /** A cancelled request's listeners hear nothing more. */
    public void cancel() {
        // This only stops listener delivery; the dispatcher still sends the request and reads the
        // reply.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
