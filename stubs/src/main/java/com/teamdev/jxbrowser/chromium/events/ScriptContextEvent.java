// Stand-in for the engine type ScriptContextEvent.
package com.teamdev.jxbrowser.chromium.events;

public class ScriptContextEvent {
}
