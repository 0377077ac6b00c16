// Stand-in for the engine type RequestParams.
package com.teamdev.jxbrowser.chromium;

public class RequestParams {
    private final String url;

    RequestParams(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
