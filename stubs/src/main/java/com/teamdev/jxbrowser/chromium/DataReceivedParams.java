// Stand-in for the engine type DataReceivedParams: the bytes of a response.
package com.teamdev.jxbrowser.chromium;

public class DataReceivedParams extends RequestParams {
    private final byte[] data;

    DataReceivedParams(String url, byte[] data) {
        super(url);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
