// Stand-in for the engine type NetworkService: holds a context's network delegate.
package com.teamdev.jxbrowser.chromium;

public class NetworkService {
    private volatile NetworkDelegate networkDelegate;

    public NetworkDelegate getNetworkDelegate() {
        return networkDelegate;
    }

    public void setNetworkDelegate(NetworkDelegate networkDelegate) {
        this.networkDelegate = networkDelegate;
    }
}
