// Stand-in for the engine type PrintJob: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class PrintJob {
}
