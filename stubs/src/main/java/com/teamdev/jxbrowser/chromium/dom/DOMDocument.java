// Stand-in for the engine type DOMDocument, over a jsoup document.
package com.teamdev.jxbrowser.chromium.dom;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DOMDocument {
    private final Document document;

    public DOMDocument(Document document) {
        this.document = document;
    }

    public DOMElement getDocumentElement() {
        final Element root = document.children().first();
        return root == null ? null : new DOMElement(root);
    }
}
