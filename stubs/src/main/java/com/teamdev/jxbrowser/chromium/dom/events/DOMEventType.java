// Stand-in for the engine type DOMEventType.
package com.teamdev.jxbrowser.chromium.dom.events;

public class DOMEventType {
    private final String name;

    public DOMEventType(String name) {
        this.name = name;
    }
}
