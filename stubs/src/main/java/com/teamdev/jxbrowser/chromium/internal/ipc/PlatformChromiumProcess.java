// Stand-in for the engine's platform process class: runs the stand-in program browsercore with the Chromium switches.
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

class PlatformChromiumProcess extends ExternalChromiumProcess {
    PlatformChromiumProcess(String workingDir) {
        super(workingDir, "browsercore");
    }

    @Override
    protected int run() {
        return doStart(BrowserPreferences.getChromiumSwitches());
    }
}
