// Stand-in for the engine type SendHeadersParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class SendHeadersParams {
}
