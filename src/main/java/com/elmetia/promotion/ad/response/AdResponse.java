/*
 * Parses the ad server's JSON reply into a list of Ad objects. fromJSON first reads the reply-wide
 * values: network code, HTTP headers and report replacements. It hands these to every Ad before
 * each Ad parses its own entry. Replacement.replaceIn swaps a placeholder key in a message for a
 * value. That value is either the server-given one or a device value (country, language, model,
 * OS, time) from a cache shared by all replacements.
 */
package com.elmetia.promotion.ad.response;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elmetia.model.MessageEntry;
import com.elmetia.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdResponse implements MessageEntry
{
    /**
     * Wrapped with Collections.synchronizedList, so each single call is synchronized, but
     * iterating over it requires holding the list's lock.
     */
    public List<Ad> ads = Collections.synchronizedList(new ArrayList<Ad>());
    
    @Override
    public void fromJSON(JSONObject json, String jsonString)
    {
        // A null json, or a reply without an "ads" array, leaves ads unchanged, including anything
        // parsed earlier; the list is cleared only once an array is present.
        if (json != null) {
            
            JSONArray jsonAds = json.optJSONArray("ads");
            if (jsonAds != null) {
                // optString returns an empty string for a missing key, so networkCode is never
                // null.
                String networkCode = json.optString("network_code");
                
                JSONObject jsonHeader = json.optJSONObject("http_headers");
                // Stays null when the reply has no header object, so each Ad's httpHeaders can
                // then be null.
                Map<String, String> headers = null;
                if (jsonHeader != null) {
                    headers = new HashMap<String, String>();
                    Iterator<String> iter = jsonHeader.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        headers.put(key, jsonHeader.optString(key));
                    }
                }
                
                ads.clear();
                              
                // save report message replacements
                List<Ad.Replacement> replacements = null;
                JSONArray jsonRepl = json.optJSONArray("report_replacements");                
                // An absent or empty array leaves replacements null rather than an empty list.
                if (jsonRepl != null && jsonRepl.length() > 0) {
                    int count = jsonRepl.length();
                    replacements = new ArrayList<Ad.Replacement>(count);
                    for (int i = 0; i < count; i++) {
                        Ad.Replacement replacement = new Ad.Replacement();
                        // optJSONObject gives null for an entry that is not an object.
                        // Replacement.fromJSON then leaves key and value null and type 0.
                        replacement.fromJSON(jsonRepl.optJSONObject(i), null);
                        replacements.add(replacement);                                
                    }
                }
                
                final int count = jsonAds.length();
                for (int i = 0; i < count; i++) {
                   Ad ad = new Ad();
                   ad.networkCode = networkCode;
                   // Every ad gets the same map and list instances, so changing one ad's headers
                   // or replacements changes them for all of them.
                   ad.httpHeaders = headers;
                   ad.replacements = replacements;
                   // The shared fields are set before fromJSON, which does not touch them. A null
                   // entry still yields an Ad with only those fields set and timestamp 0.
                   ad.fromJSON(jsonAds.optJSONObject(i),null);
                   ads.add(ad);
                }
            }
        }
    }

    public static class Ad implements MessageEntry
    {
        public long timestamp; // last reach timestamp
        public String networkCode; // network code
        public Map<String, String> httpHeaders; // http headers
        public List<Replacement> replacements; // replacement
        
        // content
        public int adType;
        public String title;
        public String description;
        public String optionalText;
        public String callToAction;
        public int rating;
        public String iconUrl;
        public String imageUrl;
        public List<String> loadOverUrls;
        public List<String> showUrls;
        public List<String> clickUrls;        
        public String landingUrl;
        public boolean inAppOpen; // open in app 
        
        @Override
        public void fromJSON(JSONObject json, String jsonString)
        {
            // The content fields are set only when a "content" object exists; otherwise they keep
            // their defaults: null text, rating 0 and inAppOpen false.
            if (json != null) {
                JSONObject content = json.optJSONObject("content");
                if (content != null) {
                    title = content.optString("title");
                    description = content.optString("description");
                    landingUrl = content.optString("landing_url");
                    callToAction = content.optString("cta");
                    iconUrl = content.optString("icon");
                    imageUrl = content.optString("image");
                    rating = content.optInt("rating");
                    optionalText = content.optString("optString");                    
                    inAppOpen = content.optBoolean("inapp_open");
                }
                
                // These keys sit at the ad's top level, beside "content" rather than inside it.
                adType = json.optInt("ad_type");
                loadOverUrls = ToastUtil.toStringList(json.optJSONArray("load_over"));
                showUrls = ToastUtil.toStringList(json.optJSONArray("show_urls"));
                clickUrls = ToastUtil.toStringList(json.optJSONArray("click_urls"));  
                
                timestamp = System.currentTimeMillis();
            }
        }
        
        public static class Replacement implements MessageEntry
        {
            public String key;
            public String value;
            public int type;
            
            @Override
            public void fromJSON(JSONObject json, String jsonString)
            {
                if (json != null) {
                    key = json.optString("key");
                    value = json.optString("value");
                    type = json.optInt("type");
                }                
            }
            
            /**
             * Shared by all Replacement instances and filled once, on the first replaceIn call
             * whose own value is empty. After that, its entries keep the values read at that time.
             */
            private static Map<String, String> replacementCache = Collections.synchronizedMap(new HashMap<String, String>());
            
            /**
             * A non-empty server value is used first. Otherwise the value comes from the cache
             * entry for key, and "$TS" yields the current time. Every literal occurrence of key in
             * message is then replaced. If no value results, message is returned unchanged.
             */
            public synchronized String replaceIn(Context context, String message)
            {
                String value = this.value;                
                // set dynamic value                
                if (TextUtils.isEmpty(value)) {
                    if (replacementCache.isEmpty()) {
                        replacementCache.put("$DEVICE_ID", ToastUtil.getDeviceId(context));
                        replacementCache.put("$COUNTY", Locale.getDefault().getCountry());
                        replacementCache.put("$LANG", Locale.getDefault().getLanguage());
                        replacementCache.put("$MODEL", Build.MODEL);
                        replacementCache.put("$OS", "android");
                        replacementCache.put("$OS_VERSION", Build.VERSION.RELEASE);
                    }
                    value = replacementCache.get(key);
                    // "$TS" is computed on each call rather than cached. Type 1 gives seconds and
                    // any other type gives milliseconds, so 5250 ms becomes "5" with type 1.
                    if ("$TS".equals(key)) {
                        long currentTime = System.currentTimeMillis();
                        value = String.valueOf(type == 1 ? (currentTime / 1000) : currentTime);
                    }
                }
                
                // start to replace
                if (!TextUtils.isEmpty(value)) {
                    // String.replace matches literally, not as a regex, so keys beginning with "$"
                    // need no escaping.
                    message = message.replace(key, value);
                }
                
                return message;
            }     
            
        }
    }
}
