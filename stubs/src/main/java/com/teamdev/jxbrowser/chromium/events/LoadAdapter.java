// Stand-in for the engine type LoadAdapter.
package com.teamdev.jxbrowser.chromium.events;

public class LoadAdapter implements LoadListener {
    @Override
    public void onFinishLoadingFrame(FinishLoadingEvent event) {
    }

    @Override
    public void onFailLoadingFrame(FailLoadingEvent event) {
    }
}
