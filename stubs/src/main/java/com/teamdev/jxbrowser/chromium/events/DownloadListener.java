// Stand-in for the engine type DownloadListener.
package com.teamdev.jxbrowser.chromium.events;

public interface DownloadListener {
    void onDownloadUpdated(DownloadEvent event);
}
