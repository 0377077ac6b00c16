// Stand-in for the engine type DisposeEvent.
package com.teamdev.jxbrowser.chromium.events;

public class DisposeEvent<T> {
    private final T source;

    public DisposeEvent(T source) {
        this.source = source;
    }

    public T getSource() {
        return source;
    }
}
