// Stand-in for the engine type DisposeListener.
package com.teamdev.jxbrowser.chromium.events;

public interface DisposeListener<T> {
    void onDisposed(DisposeEvent<T> event);
}
