// Stand-in for the engine type RenderAdapter.
package com.teamdev.jxbrowser.chromium.events;

public class RenderAdapter implements RenderListener {
    @Override
    public void onRenderGone(RenderEvent event) {
    }
}
