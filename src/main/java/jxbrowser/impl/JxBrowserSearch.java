/*
 * Adapts the find-on-page calls to the engine's text search. Both directions go through one
 * private helper, which builds engine search parameters from the text, the direction and the case
 * flag, and passes them to the wrapped browser.
 */
package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.SearchParams;

import jxbrowser.api.BrowserSearch;

public class JxBrowserSearch implements BrowserSearch {
    private final Browser browser;

    public JxBrowserSearch(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void findNext(JxBrowserSearchParams searchParams) {
        find(searchParams, SearchParams.SearchDirection.FORWARD);
    }

    @Override
    public void findPrevious(JxBrowserSearchParams searchParams) {
        find(searchParams, SearchParams.SearchDirection.BACKWARD);
    }

    private void find(JxBrowserSearchParams searchParams, SearchParams.SearchDirection direction) {
        // A true flag maps to case-sensitive matching and false to case-insensitive. The direction
        // is passed through unchanged.
        browser.findText(new SearchParams(searchParams.getText(), direction,
                searchParams.isMatchCase() ? SearchParams.MatchCase.CASE_SENSITIVE : SearchParams.MatchCase.CASE_INSENSITIVE));
    }
}
