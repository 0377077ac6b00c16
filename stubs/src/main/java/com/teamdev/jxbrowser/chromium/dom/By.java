// Stand-in for the engine type By: what to look for in the DOM.
package com.teamdev.jxbrowser.chromium.dom;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class By {
    private final String type;
    private final String value;

    private By(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public static By id(String id) {
        return new By("id", id);
    }

    public static By tagName(String tagName) {
        return new By("tagName", tagName);
    }

    /** Elements whose name attribute is the given one. */
    public static By name(String name) {
        return new By("name", name);
    }

    public static By className(String className) {
        return new By("className", className);
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * jsoup matches class names, and id or name values, ignoring case, while a browser's DOM
     * lookup by id or class is case-sensitive.
     */
    Elements select(Element root) {
        switch (type) {
            case "tagName":
                return root.getElementsByTag(value);
            case "className":
                return root.getElementsByClass(value);
            default:
                return root.getElementsByAttributeValue(type, value);
        }
    }
}
