// Stand-in for the engine type DOMEventListener.
package com.teamdev.jxbrowser.chromium.dom.events;

public interface DOMEventListener {
    void handleEvent(DOMEvent event);
}
