// Stand-in for the engine type LoadParams.
package com.teamdev.jxbrowser.chromium;

public class LoadParams {
    private final String url;

    LoadParams(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    @Override
    public String toString() {
        return "LoadParams{url=" + url + "}";
    }
}
