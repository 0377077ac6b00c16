// Stand-in for the engine type ContextMenuHandler: held by the browser; with no mouse it is never called.
package com.teamdev.jxbrowser.chromium;

public interface ContextMenuHandler {
}
