// Stand-in for the engine type PopupHandler: asked when a script opens a window.
package com.teamdev.jxbrowser.chromium;

public interface PopupHandler {
    /** Returns where the popup's browser goes, or null to open nothing. */
    PopupContainer handlePopup(PopupParams params);
}
