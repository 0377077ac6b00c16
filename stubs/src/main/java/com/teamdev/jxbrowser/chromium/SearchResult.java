// Stand-in for the engine type SearchResult.
package com.teamdev.jxbrowser.chromium;

public class SearchResult {
    private final int numberOfMatches;
    private final int indexOfSelectedMatch;

    SearchResult(int numberOfMatches, int indexOfSelectedMatch) {
        this.numberOfMatches = numberOfMatches;
        this.indexOfSelectedMatch = indexOfSelectedMatch;
    }

    public int getNumberOfMatches() {
        return numberOfMatches;
    }

    /** From 0; -1 when nothing matched. */
    public int getIndexOfSelectedMatch() {
        return indexOfSelectedMatch;
    }
}
