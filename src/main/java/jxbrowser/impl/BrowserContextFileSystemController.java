package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.internal.FileUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class BrowserContextFileSystemController {

    private static final String[] STRINGS;

    static {
        String[] strings = new String[3];
        unpackStrings("8IDY\016?POEcZ\0310Z\000SmY\013\016?I[V\042D\005{\134@GhD\030", '\u0004', strings, 0);
        STRINGS = strings;
    }

    public static final String DEFAULT_DATA_DIR = STRINGS[0];

    private static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(31);

    // Strings are stored as length-prefixed chunks, each masked with a repeating XOR pattern.
    private static int unpackStrings(String packed, char firstLength, String[] target, int offset) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= mask(i);
            }
            target[offset++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return offset;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 85;
            case 1:
                return 40;
            case 2:
                return 45;
            case 3:
                return 55;
            case 4:
                return 12;
            case 5:
                return 45;
            default:
                return 106;
        }
    }

    static synchronized void deleteOldDirectories() {
        File dataDir = new File(dataRootDir());
        if (dataDir.exists() && dataDir.isDirectory()) {
            long currentTime = System.currentTimeMillis();
            File[] files = dataDir.listFiles();
            assert files != null;
            for (File file : files) {
                long age = currentTime - file.lastModified();
                if (age > MAX_AGE_MILLIS) {
                    FileUtil.deleteDir(file);
                }
            }
        }
    }

    static synchronized String resolveDataDir(JxBrowserId id) {
        int configHash = id.getBrowserConfiguration().hashCode();
        String dataDir = id.getDataDir();
        String hashSuffix = configHash != 0 ? Integer.toHexString(configHash) : "";
        dataDir = dataDir + hashSuffix;
        deleteExisting(dataDir);
        return dataRootDir() + dataDir;
    }

    private static void deleteExisting(String dataDirName) {
        File dataDir = new File(dataRootDir() + dataDirName);
        if (dataDir.exists() && dataDir.isDirectory()) {
            FileUtil.deleteDir(dataDir);
        }
    }

    private static String dataRootDir() {
        return rootDir() + STRINGS[1] + File.separator;
    }

    private static String rootDir() {
        return System.getProperty(STRINGS[2]) + File.separator;
    }
}
