/*
 * Mutable proxy settings: whether to use a proxy, its host and port, and whether to authenticate
 * with a user name and password. A new instance has the proxy and proxy authentication off, a null
 * host and null credentials, and port zero. Equality and hash code cover all six fields, so two
 * configurations built separately with the same values compare equal.
 */
package jxbrowser.util;

import java.util.Objects;

public class ProxyConfig {
    private boolean useProxy;
    private String proxyHost;
    private int proxyPort;
    private boolean useProxyAuth;
    private String userName;
    private String password;

    public boolean isUseProxy() {
        return useProxy;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public boolean isUseProxyAuth() {
        return useProxyAuth;
    }

    public void setUseProxyAuth(boolean useProxyAuth) {
        this.useProxyAuth = useProxyAuth;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProxyConfig)) {
            return false;
        }
        final ProxyConfig other = (ProxyConfig) o;
        // Primitive fields are compared directly and nullable strings through Objects.equals, so
        // two configurations with null hosts are equal when the rest match.
        return useProxy == other.useProxy
                && proxyPort == other.proxyPort
                && useProxyAuth == other.useProxyAuth
                && Objects.equals(proxyHost, other.proxyHost)
                && Objects.equals(userName, other.userName)
                && Objects.equals(password, other.password);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal configurations always hash alike.
        return Objects.hash(useProxy, proxyHost, proxyPort, useProxyAuth, userName, password);
    }
}
