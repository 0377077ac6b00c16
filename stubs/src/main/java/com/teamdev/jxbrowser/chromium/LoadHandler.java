// Stand-in for the engine type LoadHandler: asked before each load.
package com.teamdev.jxbrowser.chromium;

public interface LoadHandler {
    /** Returns true to cancel the load. */
    boolean onLoad(LoadParams params);
}
