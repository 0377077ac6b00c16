// Stand-in for the engine type PrintStatus.
package com.teamdev.jxbrowser.chromium;

public enum PrintStatus {
    CONTINUE, CANCEL
}
