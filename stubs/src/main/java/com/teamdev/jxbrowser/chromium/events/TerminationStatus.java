// Stand-in for the engine type TerminationStatus: how the Chromium process ended.
package com.teamdev.jxbrowser.chromium.events;

public enum TerminationStatus {
    NORMAL_TERMINATION, ABNORMAL_TERMINATION, PROCESS_WAS_KILLED
}
