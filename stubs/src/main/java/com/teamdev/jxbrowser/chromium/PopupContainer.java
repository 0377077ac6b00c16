// Stand-in for the engine type PopupContainer: takes the browser made for a popup.
package com.teamdev.jxbrowser.chromium;

import java.awt.Rectangle;

public interface PopupContainer {
    void insertBrowser(Browser popup, Rectangle bounds);
}
