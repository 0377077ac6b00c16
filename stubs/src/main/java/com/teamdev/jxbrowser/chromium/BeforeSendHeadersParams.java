// Stand-in for the engine type BeforeSendHeadersParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class BeforeSendHeadersParams {
}
