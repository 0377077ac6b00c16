// Stand-in for the engine type PrintHandler.
package com.teamdev.jxbrowser.chromium;

public interface PrintHandler {
    PrintStatus onPrint(PrintJob job);
}
