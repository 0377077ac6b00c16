// Stand-in for the engine type DownloadItem: where a download goes and how far it is.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.DownloadEvent;
import com.teamdev.jxbrowser.chromium.events.DownloadListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Progress changes only through update, which calls each listener on the caller's thread; unlike
 * JxBrowser's item, this one has no cancel.
 */
public class DownloadItem {
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private volatile File destinationFile;
    private volatile int percentComplete;
    private volatile boolean completed;

    DownloadItem(File destinationFile) {
        this.destinationFile = destinationFile;
    }

    public File getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(File destinationFile) {
        this.destinationFile = destinationFile;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void addDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    void update(int percentComplete, boolean completed) {
        this.percentComplete = percentComplete;
        this.completed = completed;
        final DownloadEvent event = new DownloadEvent(this);
        for (DownloadListener listener : listeners) {
            listener.onDownloadUpdated(event);
        }
    }
}
