// Stand-in for the engine type ProxyService: the proxy config in force for one context.
package com.teamdev.jxbrowser.chromium;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyService {
    private volatile ProxyConfig config = new DirectProxyConfig();

    public void setProxyConfig(ProxyConfig config) {
        this.config = config;
    }

    /** The HTTP proxy that the rules name for the scheme, or null to go direct. */
    Proxy proxyFor(String scheme) {
        final ProxyConfig current = config;
        if (current instanceof CustomProxyConfig) {
            for (String rule : ((CustomProxyConfig) current).rules.split(";")) {
                final String[] parts = rule.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals(scheme)) {
                    final int colon = parts[1].lastIndexOf(':');
                    final String host = colon < 0 ? parts[1] : parts[1].substring(0, colon);
                    final int port = colon < 0 ? 80 : Integer.parseInt(parts[1].substring(colon + 1));
                    return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
                }
            }
        }
        return null;
    }
}
