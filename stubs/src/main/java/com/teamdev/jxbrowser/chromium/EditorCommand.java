// Stand-in for the engine type EditorCommand.
package com.teamdev.jxbrowser.chromium;

public enum EditorCommand {
    SELECT_ALL, INSERT_TEXT, SCROLL_TO_END_OF_DOCUMENT
}
