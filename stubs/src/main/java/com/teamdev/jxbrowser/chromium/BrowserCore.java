// Stand-in for the engine type BrowserCore: unpacks the stand-in Chromium program.
package com.teamdev.jxbrowser.chromium;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class BrowserCore {
    /** Prints the arguments it was started with, then waits until its standard input closes. */
    private static final String PROGRAM = "#!/bin/sh\necho \"$@\"\nwhile read -r line; do :; done\n";

    public static void initialize() {
        final File dir = new File(System.getProperty("jxbrowser.chromium.dir"));
        dir.mkdirs();
        final File program = new File(dir, "browsercore");
        try {
            Files.writeString(program.toPath(), PROGRAM);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        program.setExecutable(false, false);
    }
}
