// Stand-in for the engine type PopupParams.
package com.teamdev.jxbrowser.chromium;

public class PopupParams {
    private final Browser parent;
    private final String url;

    PopupParams(Browser parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    public Browser getParent() {
        return parent;
    }

    public String getURL() {
        return url;
    }
}
