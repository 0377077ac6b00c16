// Stand-in for the engine type ConsoleEvent.
package com.teamdev.jxbrowser.chromium.events;

public class ConsoleEvent {
    private final String message;

    public ConsoleEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
