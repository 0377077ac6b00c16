// Stand-in for the engine type HeadersReceivedParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class HeadersReceivedParams {
}
