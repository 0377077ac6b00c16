/*
 * Checked exception for a failed element lookup. It can carry a message naming what was sought,
 * and the underlying cause.
 */
package jxbrowser.util;

public class CannotFindElementException extends Exception {

    public CannotFindElementException() {
    }

    public CannotFindElementException(String message, Throwable cause) {
        super(message, cause);
    }
}
