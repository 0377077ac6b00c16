// Stand-in for the engine type XPathResultType.
package com.teamdev.jxbrowser.chromium;

public enum XPathResultType {
    FIRST_ORDERED_NODE_TYPE
}
