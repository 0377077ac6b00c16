/*
 * Checked exception with no message. Browser creation reports it when it is attempted before
 * initialization.
 */
package jxbrowser.util;

public class JxBrowserNotInitializedException extends Exception {
}
