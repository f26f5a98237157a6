package com.lanvotec.plugin;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An optional part of the SDK that the app may ship: the SDK creates it by its class name and calls
 * onCreate; it describes itself to the SDK.
 */
public abstract class KTPlugin {
    /**
     * The SDK creates the plug-in from its class name, so a subclass needs a public no-argument
     * constructor.
     */
    public abstract void onCreate(Context context);

    public abstract String getName(Context context);

    public abstract String getCategory(Context context);

    public abstract int getPriority(Context context);

    public abstract String getVersion(Context context);

    public abstract Object property(Context context, String key);

    /** What is missing from the app for the plug-in to work, or null. */
    public abstract ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> configurationDictionary);

    /** The plug-in's name as the player sees it. */
    public abstract String localizedName(Context context);
}
