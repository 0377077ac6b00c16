// Stand-in for the engine type NavigationEntry: one page of a browser's history, with what it takes to load it again.
package com.teamdev.jxbrowser.chromium;

public class NavigationEntry {
    final String url;
    final String postData;
    final String html;
    String title = "";

    NavigationEntry(String url, String postData, String html) {
        this.url = url;
        this.postData = postData;
        this.html = html;
    }

    public String getURL() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
