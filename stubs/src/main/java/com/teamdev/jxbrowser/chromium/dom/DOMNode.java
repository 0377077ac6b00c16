// Stand-in for the engine type DOMNode, over a jsoup element.
package com.teamdev.jxbrowser.chromium.dom;

import org.jsoup.nodes.Element;

public class DOMNode {
    final Element element;

    DOMNode(Element element) {
        this.element = element;
    }

    public String getTextContent() {
        return element.wholeText();
    }
}
