// Stand-in for the engine type WebRTCIPHandlingPolicy.
package com.teamdev.jxbrowser.chromium;

public enum WebRTCIPHandlingPolicy {
    DEFAULT
}
