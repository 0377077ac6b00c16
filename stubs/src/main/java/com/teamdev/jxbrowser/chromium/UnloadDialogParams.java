// Stand-in for the engine type UnloadDialogParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class UnloadDialogParams {
}
