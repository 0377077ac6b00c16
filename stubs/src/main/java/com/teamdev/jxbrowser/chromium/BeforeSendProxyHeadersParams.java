// Stand-in for the engine type BeforeSendProxyHeadersParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class BeforeSendProxyHeadersParams {
}
