// Stand-in for the engine type DownloadHandler.
package com.teamdev.jxbrowser.chromium;

public interface DownloadHandler {
    boolean allowDownload(DownloadItem item);
}
