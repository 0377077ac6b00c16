// Stand-in for the engine type LoadHTMLParams.
package com.teamdev.jxbrowser.chromium;

public class LoadHTMLParams {
    final String html;
    final String textEncoding;
    final String baseURL;

    public LoadHTMLParams(String html, String textEncoding, String baseURL) {
        this.html = html;
        this.textEncoding = textEncoding;
        this.baseURL = baseURL;
    }
}
