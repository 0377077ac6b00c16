// Stand-in for the engine type BrowserKeyEvent.
package com.teamdev.jxbrowser.chromium;

public class BrowserKeyEvent {
    public enum KeyEventType { PRESSED, TYPED, RELEASED }

    /**
     * This stub defines only VK_A, and its modifiers hold only Ctrl, while the engine's types also
     * define other keys and modifiers.
     */
    public enum KeyCode { VK_A }

    final KeyEventType type;
    final KeyCode keyCode;
    final char keyChar;
    final KeyModifiers modifiers;

    public BrowserKeyEvent(KeyEventType type, KeyCode keyCode, char keyChar) {
        this(type, keyCode, keyChar, new KeyModifiersBuilder().build());
    }

    public BrowserKeyEvent(KeyEventType type, KeyCode keyCode, KeyModifiers modifiers) {
        this(type, keyCode, '\0', modifiers);
    }

    private BrowserKeyEvent(KeyEventType type, KeyCode keyCode, char keyChar, KeyModifiers modifiers) {
        this.type = type;
        this.keyCode = keyCode;
        this.keyChar = keyChar;
        this.modifiers = modifiers;
    }

    public static class KeyModifiers {
        final boolean ctrlDown;

        KeyModifiers(boolean ctrlDown) {
            this.ctrlDown = ctrlDown;
        }
    }

    public static class KeyModifiersBuilder {
        private boolean ctrlDown;

        public KeyModifiersBuilder ctrlDown() {
            ctrlDown = true;
            return this;
        }

        public KeyModifiers build() {
            return new KeyModifiers(ctrlDown);
        }
    }
}
