/*
 * Holds one process-wide, insertion-ordered set of visited URLs; the instance is created lazily on
 * first getInstance call.
 */
package jxbrowser.impl;

import java.util.Collection;
import java.util.LinkedHashSet;

public final class JxBrowserHistory {

    private Collection<String> urls = new LinkedHashSet<>();

    private JxBrowserHistory() {
    }

    public static JxBrowserHistory getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the live set, so callers see later additions; a duplicate URL keeps its first
     * position.
     */
    public Collection<String> getAllHistory() {
        return urls;
    }

    public void addUrl(String url) {
        urls.add(url);
    }

    private static class Holder {
        private static final JxBrowserHistory INSTANCE = new JxBrowserHistory();
    }
}
