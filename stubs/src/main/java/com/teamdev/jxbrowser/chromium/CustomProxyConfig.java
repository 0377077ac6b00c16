// Stand-in for the engine type CustomProxyConfig: rules as Chromium writes them, "scheme=host:port;scheme=host:port".
package com.teamdev.jxbrowser.chromium;

public class CustomProxyConfig extends ProxyConfig {
    final String rules;
    final String exceptions;

    public CustomProxyConfig(String rules, String exceptions) {
        this.rules = rules;
        this.exceptions = exceptions;
    }
}
