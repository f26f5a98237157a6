/*
 * Builds and sends a POST ad request and parses a successful reply as AdResponse. The parameters
 * are the caller's options plus the device's make, model, brand, screen size, device name and user
 * agent. The advertising identifier is looked up once, by reflection on a background thread, on
 * the first request. A shared three-step state records that lookup's progress. Only requests made
 * after the lookup ends can carry the identifier.
 */
package com.elmetia.promotion.ad.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.elmetia.core.ContextHolder;
import com.elmetia.core.UrlHelper;
import com.elmetia.network.api.RequestHelper;
import com.elmetia.promotion.ad.response.AdResponse;
import com.elmetia.tools.ToastUtil;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class AdRequester
{
    /**
     * Written by the background lookup and read by requestAd only once trackingState is 2.
     */
    private static String advertisingId;
    private static boolean limitAdTracking;
    /**
     * 0 means no lookup has started, 1 a lookup is running, and 2 the lookup has ended, whether or
     * not it found an id. Volatile so a value written by the lookup thread is seen by the threads
     * that send requests.
     */
    private static volatile int trackingState = 0;
    
    /**
     * Returns whatever RequestHelper.send returns, and the reply goes to delegate. The option keys
     * are iterated as Set<String>, so each key must be a String.
     */
    public static int requestAd(Map options, KTNetRequestAdapter delegate)
    {       
        KTNetRequest request = RequestHelper.createRequest(UrlHelper.buildUrl("game/ad/request", 3), false, delegate);
        
        Set<String> keys = options.keySet();
        for (String key : keys) {          
            request.addParameter(key, options.get(key));
        }
        
        request.addParameter("make", Build.MANUFACTURER);
        request.addParameter("model", Build.MODEL);
        request.addParameter("brand", Build.BRAND);
        DisplayMetrics metrics = ContextHolder.getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        request.addParameter("device_width", width);
        request.addParameter("device_height", height);
        request.addParameter("device_type", Build.DEVICE);
        request.addParameter("user_agent", ToastUtil.getUserAgent(ContextHolder.getContext()));
                
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        
        request.setSuccessClass(AdResponse.class);
        
        // The lookup runs on its own thread, so the request that starts it carries gaid only if
        // that thread has already finished by the check below.
        if (trackingState == 0) {
            trackingState = 1;
            loadAdvertisingId();
        }
        
        // gaid and ad_track are both sent only when a non-empty id was found. ad_track is 1 when
        // the user has limited ad tracking and 0 otherwise.
        if (trackingState == 2 && !TextUtils.isEmpty(advertisingId)) {
            request.addParameter("gaid", advertisingId);
            request.addParameter("ad_track", limitAdTracking ? 1 : 0);
        }
                
        return RequestHelper.send(request);
    }
    
    /**
     * Sets trackingState to 2 when the class is absent, when the thread has read the info, or when
     * the thread catches an exception.
     */
    private static void loadAdvertisingId()
    {
        try {
            // Resolved by name, so the code also runs without Google Play services; a missing
            // class ends in the ClassNotFoundException branch.
            final Class<?> adIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            if (adIdClientClass != null) {
                // getAdvertisingIdInfo blocks, so it is called on a new thread rather than the
                // caller's.
                new Thread(){

                    @Override
                    public void run()
                    {
                        try {
                            Context context = ContextHolder.getContext();
                            Method getAdvertisingIdInfoMethod = adIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
                            if (getAdvertisingIdInfoMethod != null) {
                                // getAdvertisingIdInfo is static, so the receiver passed to invoke
                                // is ignored.
                                Object adIdClientInfo = getAdvertisingIdInfoMethod.invoke(adIdClientClass, context);
                                if (adIdClientInfo != null) {
                                    Method getIdMethod = adIdClientInfo.getClass().getDeclaredMethod("getId");
                                    if (getIdMethod != null) {
                                        advertisingId = (String) getIdMethod.invoke(adIdClientInfo);
                                    }

                                    // The same variable is reused to fetch
                                    // isLimitAdTrackingEnabled, and its Boolean result is unboxed
                                    // into limitAdTracking.
                                    getIdMethod = adIdClientInfo.getClass().getDeclaredMethod("isLimitAdTrackingEnabled");
                                    if (getIdMethod != null) {
                                        limitAdTracking = (Boolean) getIdMethod.invoke(adIdClientInfo);
                                    }
                                }

                                trackingState = 2;
                            }
                        } catch (Exception e) {
                            trackingState = 2;
                        }
                    }
                   
                }.start();               
                
            } else {
                trackingState = 2;
            }
        } catch (ClassNotFoundException e) {
            trackingState = 2;
        }
        
    }
    
}
