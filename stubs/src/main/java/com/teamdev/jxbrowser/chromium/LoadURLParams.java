// Stand-in for the engine type LoadURLParams: a URL, and a body that makes the load a POST.
package com.teamdev.jxbrowser.chromium;

public class LoadURLParams {
    final String url;
    final String postData;

    public LoadURLParams(String url, String postData) {
        this.url = url;
        this.postData = postData;
    }
}
