// Stand-in for the engine type SearchParams.
package com.teamdev.jxbrowser.chromium;

public class SearchParams {
    public enum SearchDirection { FORWARD, BACKWARD }

    public enum MatchCase { CASE_SENSITIVE, CASE_INSENSITIVE }

    final String text;
    final SearchDirection direction;
    final MatchCase matchCase;

    public SearchParams(String text, SearchDirection direction, MatchCase matchCase) {
        this.text = text;
        this.direction = direction;
        this.matchCase = matchCase;
    }
}
