/*
 * Receives the outcome of a browser creation: the created browser, or the cause when creation
 * fails.
 */
package jxbrowser.impl;

public interface JxBrowserCreationCallback {

    void browserCreated(JxBrowser browser);

    void browserCreationFailed(Throwable cause);
}
