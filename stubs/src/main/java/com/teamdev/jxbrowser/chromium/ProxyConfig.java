// Stand-in for the engine type ProxyConfig: how a context reaches the network.
package com.teamdev.jxbrowser.chromium;

public abstract class ProxyConfig {
}
