// Stand-in for the engine type DefaultLoadHandler: lets every load pass.
package com.teamdev.jxbrowser.chromium;

public class DefaultLoadHandler implements LoadHandler {
    @Override
    public boolean onLoad(LoadParams params) {
        return false;
    }
}
