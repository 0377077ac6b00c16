/*
 * Accepts each offered download, sends it to a fixed file and reports progress, then passes the
 * finished file to a callback and counts down a shared latch so a waiting thread can continue.
 */
package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.DownloadItem;
import com.teamdev.jxbrowser.chromium.events.DownloadEvent;
import com.teamdev.jxbrowser.chromium.events.DownloadListener;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

public class DownloadHandlerImpl implements DownloadHandler {
    private final File destination;
    private final CountDownLatch latch;
    private final Consumer<File> callback;
    private boolean downloadStarted;
    private int percentComplete;

    public DownloadHandlerImpl(File destination, CountDownLatch latch, Consumer<File> callback) {
        this.latch = latch;
        this.callback = callback;
        this.destination = destination;
    }

    public boolean isDownloadStarted() {
        return downloadStarted;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    /**
     * Always returns true; the listener updates percentComplete on each event.
     */
    @Override
    public boolean allowDownload(DownloadItem downloadItem) {
        this.downloadStarted = true;
        downloadItem.setDestinationFile(destination);
        downloadItem.addDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadUpdated(DownloadEvent downloadEvent) {
                DownloadItem downloadItem = downloadEvent.getDownloadItem();
                percentComplete = downloadItem.getPercentComplete();
                // The latch is released only when the item reports completion and the destination
                // file exists, so a completed download whose file is missing never counts down.
                if (downloadItem.isCompleted() && destination.exists()) {
                    try {
                        callback.accept(downloadItem.getDestinationFile());
                    } finally {
                        downloadItem.removeDownloadListener(this);
                        latch.countDown();
                    }
                }
            }
        });
        return true;
    }
}
