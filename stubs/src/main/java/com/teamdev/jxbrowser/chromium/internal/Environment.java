// Stand-in for the engine type Environment.
package com.teamdev.jxbrowser.chromium.internal;

public class Environment {
    public static boolean isMac() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }
}
