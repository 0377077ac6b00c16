package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.FileUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public abstract class ExternalChromiumProcess extends ChromiumProcess {

  private static final String[] STRINGS;

  static {
    String[] strings = new String[5];
    int count = unpackStrings("5\024QoSLHV\027UlW\030\014\017:?cN{`~7)e]bcx>\016:\022^pSPUV\013]vZ\030\014", '\u000e', strings, 0);
    unpackStrings("5\023Nm_KY\033[Lp]AI\005\010\034kA\002_\002\032Nv[LK\012:?cR`g`9:x", '\u001c', strings, count);
    STRINGS = strings;
  }

  private static final Logger logger = LoggerProvider.getChromiumProcessLogger();

  private final File file;

  private Process process;

  protected ExternalChromiumProcess(String workingDir, String fileName) {
    super(workingDir);
    file = new File(workingDir, fileName);
  }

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
        return 118;
      case 1:
        return 123;
      case 2:
        return 60;
      case 3:
        return 2;
      case 4:
        return 50;
      case 5:
        return 34;
      default:
        return 44;
    }
  }

  protected File getProcessFile() {
    return file;
  }

  protected void preProcessRun(ProcessBuilder builder) {
    Map<String, String> extraEnvVariables = BrowserPreferences.getChromiumVariables();
    if (!extraEnvVariables.isEmpty()) {
      Map<String, String> environment = builder.environment();
      for (Map.Entry<String, String> entry : extraEnvVariables.entrySet()) {
        environment.put(entry.getKey(), entry.getValue());
      }
    }
    restoreFilePermissions();
  }

  protected int doStart(List<String> args) {
    logger.info(STRINGS[3]);

    LinkedList<String> commandList = new LinkedList<String>();
    commandList.add(file.getAbsolutePath());
    commandList.addAll(args);

    ProcessBuilder builder = new ProcessBuilder(commandList);
    builder.directory(new File(getWorkingDir()));
    Map<String, String> env = builder.environment();

    logger.info(STRINGS[2] + env.get(STRINGS[1]));
    env.remove(STRINGS[4]);
    builder.redirectErrorStream(true);
    preProcessRun(builder);
    try {
      StringBuilder sb = new StringBuilder();
      for (String arg : commandList) {
        sb.append(arg).append(' ');
      }
      logger.info(STRINGS[0] + sb);
      process = builder.start();
      new ChromiumProcessLogger().startLogging(process);
      int exitValue = process.waitFor();
      process = null;
      return exitValue;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean isStarted() {
    return process != null;
  }

  protected void restoreFilePermissions() {
    File processFile = getProcessFile();
    if (!processFile.canExecute()) {
      FileUtil.restorePermissionsForFile(processFile);
    }
  }
}
