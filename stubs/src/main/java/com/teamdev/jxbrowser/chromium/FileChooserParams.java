// Stand-in for the engine type FileChooserParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class FileChooserParams {
}
