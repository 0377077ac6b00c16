package jxbrowser.api;

import jxbrowser.impl.JxBrowserSearchParams;

public interface BrowserSearch {

    /**
     * Selects the next match of the text on the page, wrapping round after the last.
     */
    void findNext(JxBrowserSearchParams searchParams);

    /**
     * Selects the previous match of the text on the page, wrapping round before the first.
     */
    void findPrevious(JxBrowserSearchParams searchParams);
}
