/*
 * Identifies the browser context a URL's browser uses by pairing the URL's host with a browser
 * configuration. Equality and hash code cover both parts, so URLs on one host with equal
 * configurations yield equal ids.
 */
package jxbrowser.impl;

import java.net.URI;
import java.util.Objects;

import jxbrowser.util.JxBrowserConfiguration;

/**
 * Names the browser context that a URL's browser uses: one per site and configuration.
 */
public class JxBrowserId {
    private final String dataDir;
    private final JxBrowserConfiguration browserConfiguration;

    public JxBrowserId(String url, JxBrowserConfiguration browserConfiguration) {
        final String host = URI.create(url).getHost();
        this.dataDir = host == null || host.isEmpty() ? BrowserContextFileSystemController.DEFAULT_DATA_DIR : host;
        this.browserConfiguration = browserConfiguration;
    }

    public JxBrowserConfiguration getBrowserConfiguration() {
        return browserConfiguration;
    }

    public String getDataDir() {
        return dataDir;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JxBrowserId)) {
            return false;
        }
        final JxBrowserId other = (JxBrowserId) o;
        return dataDir.equals(other.dataDir) && browserConfiguration.equals(other.browserConfiguration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataDir, browserConfiguration);
    }
}
