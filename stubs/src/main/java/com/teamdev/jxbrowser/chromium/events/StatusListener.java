// Stand-in for the engine type StatusListener: held by the browser; with no mouse it is never called.
package com.teamdev.jxbrowser.chromium.events;

public interface StatusListener {
}
