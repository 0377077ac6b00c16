// Stand-in for the engine type ChromiumProcessLogger: logs what the Chromium process prints.
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChromiumProcessLogger {
    public void startLogging(Process process) {
        final Thread thread = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    LoggerProvider.getChromiumProcessLogger().info(line);
                }
            } catch (IOException ignored) {
                // the process has ended
            }
        }, "Chromium process output");
        thread.setDaemon(true);
        thread.start();
    }
}
