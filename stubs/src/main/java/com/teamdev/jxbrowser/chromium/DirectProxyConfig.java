// Stand-in for the engine type DirectProxyConfig: no proxy.
package com.teamdev.jxbrowser.chromium;

public class DirectProxyConfig extends ProxyConfig {
}
