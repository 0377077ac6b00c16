// Stand-in for the engine type ConsoleListener: a script's console.log reaches it.
package com.teamdev.jxbrowser.chromium.events;

public interface ConsoleListener {
    void onMessage(ConsoleEvent event);
}
