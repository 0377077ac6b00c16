// Stand-in for the engine type IPC: runs the Chromium process and tells the live browsers when it ends.
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;
import com.teamdev.jxbrowser.chromium.events.RenderListener;
import com.teamdev.jxbrowser.chromium.events.TerminationStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IPC {
    private static final List<Browser> BROWSERS = new CopyOnWriteArrayList<>();
    private static IPC instance;

    private final ChromiumProcess process = new PlatformChromiumProcess(System.getProperty("jxbrowser.chromium.dir"));

    public static synchronized IPC getDefault() {
        if (instance == null) {
            instance = new IPC();
        }
        return instance;
    }

    /** The live browsers. */
    public static List<Browser> getBrowsers() {
        return BROWSERS;
    }

    public ChromiumProcess getProcess() {
        return process;
    }

    /** Runs the process on a daemon thread; returns once it has started. */
    public void start() {
        final Thread thread = new Thread(() -> {
            final int exitCode = process.run();
            final TerminationStatus status = exitCode == 0 ? TerminationStatus.NORMAL_TERMINATION
                    : exitCode > 128 ? TerminationStatus.PROCESS_WAS_KILLED : TerminationStatus.ABNORMAL_TERMINATION;
            for (Browser browser : BROWSERS) {
                for (RenderListener listener : browser.getRenderListeners()) {
                    listener.onRenderGone(new RenderEvent(browser, exitCode, status));
                }
            }
        }, "Chromium process");
        thread.setDaemon(true);
        thread.start();
        while (!process.isStarted()) {
            if (!thread.isAlive()) {
                throw new IPCException("The Chromium process did not start");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IPCException("Interrupted while the Chromium process starts");
            }
        }
    }
}
