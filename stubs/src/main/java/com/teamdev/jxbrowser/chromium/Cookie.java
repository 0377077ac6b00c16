// Stand-in for the engine type Cookie: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class Cookie {
}
