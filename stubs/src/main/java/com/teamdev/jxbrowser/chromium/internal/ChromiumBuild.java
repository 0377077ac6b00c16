// Stand-in for the engine type ChromiumBuild.
package com.teamdev.jxbrowser.chromium.internal;

public class ChromiumBuild {
    public static String version() {
        return "6.0-standin";
    }
}
