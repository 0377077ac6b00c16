// Stand-in for the engine type ColorChooserParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class ColorChooserParams {
}
