// Stand-in for the engine type SavePageType.
package com.teamdev.jxbrowser.chromium;

public enum SavePageType {
    ONLY_HTML
}
