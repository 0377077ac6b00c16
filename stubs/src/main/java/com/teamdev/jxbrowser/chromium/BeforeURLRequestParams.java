// Stand-in for the engine type BeforeURLRequestParams.
package com.teamdev.jxbrowser.chromium;

public class BeforeURLRequestParams extends RequestParams {
    BeforeURLRequestParams(String url) {
        super(url);
    }
}
