// Stand-in for the engine type DefaultPopupHandler: with no window to show a popup in, it opens nothing.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.PopupContainer;
import com.teamdev.jxbrowser.chromium.PopupHandler;
import com.teamdev.jxbrowser.chromium.PopupParams;

public class DefaultPopupHandler implements PopupHandler {
    @Override
    public PopupContainer handlePopup(PopupParams params) {
        return null;
    }
}
