package com.lanvotec.net;

/**
 * Hears a request's result on the main thread: the success model, or the failure object.
 */
public abstract class KTNetRequestAdapter {
    /**
     * The object that does not match success is always null.
     */
    public abstract void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject,
            Object failureObject);
}
