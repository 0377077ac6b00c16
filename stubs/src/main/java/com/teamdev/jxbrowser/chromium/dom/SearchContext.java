// Stand-in for the engine type SearchContext.
package com.teamdev.jxbrowser.chromium.dom;

import com.teamdev.jxbrowser.chromium.XPathResultType;

import java.util.List;

public interface SearchContext {
    /** The first match, or null. */
    DOMElement findElement(By by);

    /** Every match; empty when none. */
    List<DOMElement> findElements(By by);

    XPathResult evaluate(String expression, XPathResultType type);
}
