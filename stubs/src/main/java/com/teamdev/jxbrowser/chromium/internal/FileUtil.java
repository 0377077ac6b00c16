// Stand-in for the engine type FileUtil.
package com.teamdev.jxbrowser.chromium.internal;

import java.io.File;

public class FileUtil {
    /** Deletes the folder and all that it holds. */
    public static void deleteDir(File dir) {
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    /** Gives the file its run bit. */
    public static void restorePermissionsForFile(File file) {
        file.setExecutable(true);
    }
}
