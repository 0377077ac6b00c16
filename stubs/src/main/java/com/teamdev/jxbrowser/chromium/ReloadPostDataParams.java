// Stand-in for the engine type ReloadPostDataParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class ReloadPostDataParams {
}
