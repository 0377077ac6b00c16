// Stand-in for the engine type PACScriptErrorParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class PACScriptErrorParams {
}
