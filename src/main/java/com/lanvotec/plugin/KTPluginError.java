package com.lanvotec.plugin;

/** Something missing from the app's integration of a plug-in (KTPlugin.integrationError). */
public class KTPluginError {
}
