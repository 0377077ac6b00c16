/*
 * Immutable holder of the text to find and whether matching respects case. The search adapter
 * reads both when it builds the engine parameters.
 */
package jxbrowser.impl;

public class JxBrowserSearchParams {
    private final String text;
    private final boolean matchCase;

    public JxBrowserSearchParams(String text, boolean matchCase) {
        this.text = text;
        this.matchCase = matchCase;
    }

    public String getText() {
        return text;
    }

    public boolean isMatchCase() {
        return matchCase;
    }
}
