// Stand-in for the engine type RenderListener: told when the Chromium process ends.
package com.teamdev.jxbrowser.chromium.events;

public interface RenderListener {
    void onRenderGone(RenderEvent event);
}
