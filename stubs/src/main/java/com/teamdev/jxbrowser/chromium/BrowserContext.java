// Stand-in for the engine type BrowserContext: a data dir, its network settings, and the fetching of every load.
package com.teamdev.jxbrowser.chromium;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BrowserContext {
    private final String acceptLanguage;
    private final NetworkService networkService = new NetworkService();
    private final ProxyService proxyService = new ProxyService();
    private final CookieStorage cookieStorage = new CookieStorage();
    private final CacheStorage cacheStorage = new CacheStorage();

    public BrowserContext(BrowserContextParams params) {
        // Only the directory is created; this stub writes nothing to it, while JxBrowser keeps the
        // context's profile data there.
        new File(params.dataDir).mkdirs();
        acceptLanguage = params.acceptLanguage;
        proxyService.setProxyConfig(params.proxyConfig);
    }

    public NetworkService getNetworkService() {
        return networkService;
    }

    public ProxyService getProxyService() {
        return proxyService;
    }

    CookieStorage getCookieStorage() {
        return cookieStorage;
    }

    CacheStorage getCacheStorage() {
        return cacheStorage;
    }

    /** Fetches the URL (http, https or file), asking the network delegate along the way. */
    Response fetch(String url, String postData, String userAgent) throws IOException {
        final NetworkDelegate delegate = networkService.getNetworkDelegate();
        if (delegate != null) {
            // Of the delegate's callbacks, only onBeforeURLRequest, onAuthRequired and
            // onDataReceived are made here, whereas JxBrowser also calls it before headers are
            // sent and before redirects.
            delegate.onBeforeURLRequest(new BeforeURLRequestParams(url));
        }
        final URL target = new URL(url);
        final Proxy proxy = proxyService.proxyFor(target.getProtocol());
        String proxyCredentials = null;
        String credentials = null;
        while (true) {
            final URLConnection connection = proxy == null ? target.openConnection() : target.openConnection(proxy);
            connection.setRequestProperty("User-Agent", userAgent);
            if (acceptLanguage != null) {
                connection.setRequestProperty("Accept-Language", acceptLanguage);
            }
            if (proxyCredentials != null) {
                connection.setRequestProperty("Proxy-Authorization", proxyCredentials);
            }
            if (credentials != null) {
                connection.setRequestProperty("Authorization", credentials);
            }
            int status = 200;
            if (connection instanceof HttpURLConnection) {
                final HttpURLConnection http = (HttpURLConnection) connection;
                if (postData != null) {
                    http.setRequestMethod("POST");
                    http.setDoOutput(true);
                    try (OutputStream out = http.getOutputStream()) {
                        out.write(postData.getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = http.getResponseCode();
                if ((status == 401 && credentials == null || status == 407 && proxyCredentials == null) && delegate != null) {
                    final AuthRequiredParams params = new AuthRequiredParams(url, status == 407);
                    if (!delegate.onAuthRequired(params) && params.username != null) {
                        final String basic = "Basic " + Base64.getEncoder().encodeToString(
                                (params.username + ":" + params.password).getBytes(StandardCharsets.UTF_8));
                        if (status == 407) {
                            proxyCredentials = basic;
                        } else {
                            credentials = basic;
                        }
                        continue;
                    }
                }
            }
            final InputStream in = status >= 400 ? ((HttpURLConnection) connection).getErrorStream() : connection.getInputStream();
            final byte[] body = in == null ? new byte[0] : in.readAllBytes();
            if (in != null) {
                in.close();
            }
            if (delegate != null) {
                delegate.onDataReceived(new DataReceivedParams(url, body));
            }
            return new Response(connection.getContentType(), connection.getHeaderField("Content-Disposition"), body);
        }
    }

    static final class Response {
        final String contentType;
        final String disposition;
        final byte[] body;

        Response(String contentType, String disposition, byte[] body) {
            this.contentType = contentType;
            this.disposition = disposition;
            this.body = body;
        }

        /** An attachment, or a known type that is not text. */
        boolean isDownload() {
            return disposition != null && disposition.startsWith("attachment")
                    || contentType != null && !contentType.startsWith("text/") && !contentType.equals("content/unknown");
        }
    }
}
