// Stand-in for the engine type LoggerProvider.
package com.teamdev.jxbrowser.chromium;

import java.util.logging.Logger;

public class LoggerProvider {
    public static Logger getChromiumProcessLogger() {
        return Logger.getLogger("chromium.process");
    }
}
