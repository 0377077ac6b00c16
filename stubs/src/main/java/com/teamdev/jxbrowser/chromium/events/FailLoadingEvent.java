// Stand-in for the engine type FailLoadingEvent: the stand-in has no frames, so every load is the main frame's.
package com.teamdev.jxbrowser.chromium.events;

public class FailLoadingEvent {
    public boolean isMainFrame() {
        return true;
    }
}
