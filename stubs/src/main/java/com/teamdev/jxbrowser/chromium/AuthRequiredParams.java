// Stand-in for the engine type AuthRequiredParams: a 401 from a site or a 407 from a proxy.
package com.teamdev.jxbrowser.chromium;

public class AuthRequiredParams extends RequestParams {
    private final boolean proxy;
    String username;
    String password;

    AuthRequiredParams(String url, boolean proxy) {
        super(url);
        this.proxy = proxy;
    }

    public boolean isProxy() {
        return proxy;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
