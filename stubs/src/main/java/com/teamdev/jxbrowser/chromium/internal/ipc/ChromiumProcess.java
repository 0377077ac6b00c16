// Stand-in for the engine type ChromiumProcess.
package com.teamdev.jxbrowser.chromium.internal.ipc;

public abstract class ChromiumProcess {
    private final String workingDir;

    protected ChromiumProcess(String workingDir) {
        this.workingDir = workingDir;
    }

    public String getWorkingDir() {
        return workingDir;
    }

    public abstract boolean isStarted();

    /** Runs the process until it ends; gives its exit code. */
    protected abstract int run();
}
