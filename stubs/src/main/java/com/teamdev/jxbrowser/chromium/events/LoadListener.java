// Stand-in for the engine type LoadListener: told when a load ends.
package com.teamdev.jxbrowser.chromium.events;

public interface LoadListener {
    void onFinishLoadingFrame(FinishLoadingEvent event);

    void onFailLoadingFrame(FailLoadingEvent event);
}
