// Stand-in for the engine type RenderEvent.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class RenderEvent {
    private final Browser browser;
    private final int errorCode;
    private final TerminationStatus terminationStatus;

    public RenderEvent(Browser browser, int errorCode, TerminationStatus terminationStatus) {
        this.browser = browser;
        this.errorCode = errorCode;
        this.terminationStatus = terminationStatus;
    }

    public Browser getBrowser() {
        return browser;
    }

    /** The process's exit code. */
    public int getErrorCode() {
        return errorCode;
    }

    public TerminationStatus getTerminationStatus() {
        return terminationStatus;
    }
}
