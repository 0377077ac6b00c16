// Stand-in for the engine type CookieStorage: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class CookieStorage {
}
