// Stand-in for the engine type DOMEvent: the stand-in runs no page scripts, so none is ever made.
package com.teamdev.jxbrowser.chromium.dom.events;

public class DOMEvent {
}
