// Stand-in for the engine type JSValue: a script's result.
package com.teamdev.jxbrowser.chromium;

public class JSValue {
    private final String stringValue;
    private final String text;

    JSValue(String stringValue, String text) {
        this.stringValue = stringValue;
        this.text = text;
    }

    public boolean isString() {
        return stringValue != null;
    }

    public String getStringValue() {
        return stringValue;
    }

    /** The value as JavaScript prints it. */
    @Override
    public String toString() {
        return text;
    }
}
