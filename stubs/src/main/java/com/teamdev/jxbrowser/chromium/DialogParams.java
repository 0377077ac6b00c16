// Stand-in for the engine type DialogParams.
package com.teamdev.jxbrowser.chromium;

public class DialogParams {
    private final String message;

    DialogParams(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
