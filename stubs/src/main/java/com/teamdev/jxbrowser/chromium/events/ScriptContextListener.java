// Stand-in for the engine type ScriptContextListener: told of each new page's script context.
package com.teamdev.jxbrowser.chromium.events;

public interface ScriptContextListener {
    void onScriptContextCreated(ScriptContextEvent event);
}
