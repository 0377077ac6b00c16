// Stand-in for the engine type CloseStatus.
package com.teamdev.jxbrowser.chromium;

public enum CloseStatus {
    OK, CANCEL
}
