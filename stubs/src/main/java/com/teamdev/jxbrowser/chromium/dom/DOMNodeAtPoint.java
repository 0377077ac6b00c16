// Stand-in for the engine type DOMNodeAtPoint.
package com.teamdev.jxbrowser.chromium.dom;

public class DOMNodeAtPoint {
    private final DOMNode node;

    public DOMNodeAtPoint(DOMNode node) {
        this.node = node;
    }

    public DOMNode getNode() {
        return node;
    }
}
