// Stand-in for the engine type BrowserPreferences: the Chromium switches and variables, and a browser's settings, held.
package com.teamdev.jxbrowser.chromium;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Settings given to an instance are only stored, and nothing in this class reads them back,
 * whereas JxBrowser's preferences also offer matching getters.
 */
public class BrowserPreferences {
    private static volatile List<String> chromiumSwitches = Collections.emptyList();
    private static volatile Map<String, String> chromiumVariables = Collections.emptyMap();

    private WebRTCIPHandlingPolicy webRTCIPHandlingPolicy;
    private boolean javaScriptEnabled;
    private boolean loadsImagesAutomatically;
    private boolean imagesEnabled;
    private boolean pluginsEnabled;
    private boolean localStorageEnabled;
    private boolean databasesEnabled;
    private boolean applicationCacheEnabled;

    public static void setChromiumSwitches(String... switches) {
        chromiumSwitches = Arrays.asList(switches.clone());
    }

    public static List<String> getChromiumSwitches() {
        return chromiumSwitches;
    }

    public static void setChromiumVariables(Map<String, String> variables) {
        chromiumVariables = variables;
    }

    public static Map<String, String> getChromiumVariables() {
        return chromiumVariables;
    }

    public void setWebRTCIPHandlingPolicy(WebRTCIPHandlingPolicy policy) {
        this.webRTCIPHandlingPolicy = policy;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        this.javaScriptEnabled = enabled;
    }

    public void setLoadsImagesAutomatically(boolean enabled) {
        this.loadsImagesAutomatically = enabled;
    }

    public void setImagesEnabled(boolean enabled) {
        this.imagesEnabled = enabled;
    }

    public void setPluginsEnabled(boolean enabled) {
        this.pluginsEnabled = enabled;
    }

    public void setLocalStorageEnabled(boolean enabled) {
        this.localStorageEnabled = enabled;
    }

    public void setDatabasesEnabled(boolean enabled) {
        this.databasesEnabled = enabled;
    }

    public void setApplicationCacheEnabled(boolean enabled) {
        this.applicationCacheEnabled = enabled;
    }
}
