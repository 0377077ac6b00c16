// Stand-in for the engine type XPathResult.
package com.teamdev.jxbrowser.chromium.dom;

public class XPathResult {
    private final DOMNode singleNode;

    XPathResult(DOMNode singleNode) {
        this.singleNode = singleNode;
    }

    /** The first node matched, or null. */
    public DOMNode getSingleNode() {
        return singleNode;
    }
}
