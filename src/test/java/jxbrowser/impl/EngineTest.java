/*
 * Exercises the engine lifecycle in a fixed order. The ordered tests cover creation before
 * initialization, initialization, the first Chromium launch, direct and callback creation, context
 * sharing, and then disposal and shutdown. They share one static temporary directory and the
 * engine state each test leaves behind. Running one alone or reordering them can therefore break
 * the later ones.
 */
package jxbrowser.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import jxbrowser.api.BrowserAction;
import jxbrowser.util.JxBrowserConfiguration;
import jxbrowser.util.JxBrowserNotInitializedException;
import jxbrowser.util.ProxyConfig;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EngineTest {

    @TempDir
    static Path dir;

    /**
     * Returns the first entry in the chromium folder given to initialize, where the program is
     * expected to be unpacked. It only works after that folder exists, because listFiles returns
     * null before then.
     */
    static File chromiumDir() {
        return dir.resolve("chromium").toFile().listFiles()[0];
    }

    /**
     * Finds the parent of all per-site data directories by resolving the directory for an
     * about:blank id. Its missing host selects the default data directory.
     */
    static File dataRoot() {
        return new File(BrowserContextFileSystemController.resolveDataDir(
                new JxBrowserId("about:blank", JxBrowserConfiguration.createDefault()))).getParentFile();
    }

    /**
     * Completes with the creating thread on success or with the failure cause. One future value
     * therefore tells which outcome happened and on which thread.
     */
    static final class Callback extends CompletableFuture<Object> implements JxBrowserCreationCallback {
        public void browserCreated(JxBrowser browser) {
            complete(Thread.currentThread());
        }

        public void browserCreationFailed(Throwable cause) {
            complete(cause);
        }
    }

    /**
     * Must run first, before any initialize call in this JVM.
     */
    @Test
    @Order(1)
    void creationFailsBeforeInitialize() throws Exception {
        // The synchronous overload wraps the not-initialized exception in a RuntimeException. The
        // callback overload instead hands it to browserCreationFailed.
        final RuntimeException e = assertThrows(RuntimeException.class, JxBrowserUtils::createBrowser);
        assertInstanceOf(JxBrowserNotInitializedException.class, e.getCause());
        final Callback callback = new Callback();
        JxBrowserUtils.createBrowser(callback);
        assertInstanceOf(JxBrowserNotInitializedException.class, callback.get(10, TimeUnit.SECONDS));
    }

    @Test
    @Order(2)
    void initializeSetsSwitchesFolderAndClearsOldDataDirs() throws Exception {
        // Set before any data directory is resolved, so the data root, and the folders created
        // below, sit under the temporary directory.
        System.setProperty("java.io.tmpdir", dir.toString());
        final File old = new File(dataRoot(), "old");
        final File recent = new File(dataRoot(), "recent");
        assertTrue(old.mkdirs() && recent.mkdirs());
        // Only old is backdated, by 32 days. Initialize is expected to delete it and keep recent,
        // whose modification time is fresh.
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(32));

        // The first initialize unpacks the program file but leaves it non-executable. The launch
        // in the next test is expected to make it executable.
        JxBrowserUtils.initialize(dir.resolve("chromium").toFile(), new ProxyConfig(), true);
        assertEquals(13, BrowserPreferences.getChromiumSwitches().size());
        assertFalse(old.exists());
        assertTrue(recent.exists());
        final File program = new File(chromiumDir(), "browsercore");
        assertTrue(program.isFile());
        assertFalse(program.canExecute());

        // A second initialize with another folder must change nothing: the switch count stays the
        // same and the new folder is never created.
        JxBrowserUtils.initialize(dir.resolve("other").toFile(), new ProxyConfig(), false);
        assertEquals(13, BrowserPreferences.getChromiumSwitches().size());
        assertFalse(dir.resolve("other").toFile().exists());
    }

    @Test
    @Order(3)
    void firstBrowserLaunchesChromiumProcess() throws Exception {
        // A thread-safe list, because the logger's handler may publish from another thread while
        // the test polls.
        final List<String> logged = new CopyOnWriteArrayList<>();
        LoggerProvider.getChromiumProcessLogger().addHandler(new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // Set before the first browser, so the launched process's environment can be checked for
        // it below.
        BrowserPreferences.setChromiumVariables(Map.of("STANDIN_CHECK", "42"));
        assertNotNull(JxBrowserUtils.createBrowser());
        assertTrue(IPC.getDefault().getProcess().isStarted());
        assertTrue(new File(chromiumDir(), "browsercore").canExecute());

        final String switches = String.join(" ", BrowserPreferences.getChromiumSwitches());
        // Polls up to 100 times at 50 ms, about five seconds, for a log message equal to the
        // switches joined by spaces.
        for (int i = 0; i < 100 && !logged.contains(switches); i++) {
            Thread.sleep(50);
        }
        assertTrue(logged.contains(switches), logged::toString);
        // Takes the test JVM's first child process as the Chromium process. Its working directory
        // and environment are read through /proc, so these checks need Linux.
        final ProcessHandle process = ProcessHandle.current().children().findFirst().orElseThrow();
        // The process must run inside the unpacked program folder.
        assertEquals(chromiumDir().getCanonicalFile().toPath(), Path.of("/proc/" + process.pid() + "/cwd").toRealPath());
        assertTrue(Files.readString(Path.of("/proc/" + process.pid() + "/environ")).contains("STANDIN_CHECK=42"));
    }

    @Test
    @Order(4)
    void createsBrowsersDirectlyAndThroughCallbacks() throws Exception {
        final JxBrowserConfiguration configuration = JxBrowserConfiguration.createDefault();
        // Covers four creation overloads: the default and the URL-plus-configuration forms both
        // synchronously and through callbacks, plus configuration-only synchronously.
        assertNotNull(JxBrowserUtils.createBrowser(configuration));
        assertNotNull(JxBrowserUtils.createBrowser("http://localhost/", configuration));
        final Callback first = new Callback();
        final Callback second = new Callback();
        JxBrowserUtils.createBrowser(first);
        JxBrowserUtils.createBrowser("http://localhost/", configuration, second);
        for (Callback callback : List.of(first, second)) {
            // Each callback must complete within 10 seconds with a Thread, which means success,
            // and that thread must not be the test thread.
            final Object creator = callback.get(10, TimeUnit.SECONDS);
            assertInstanceOf(Thread.class, creator);
            assertNotSame(Thread.currentThread(), creator);
        }
    }

    @Test
    @Order(5)
    void browsersShareContextPerSiteAndConfiguration() {
        final JxBrowserConfiguration configuration = JxBrowserConfiguration.createDefault();
        configuration.setAcceptedLanguage("fr");
        // The expected folder name is the host followed by the configuration's hash in hex. Any
        // change to JxBrowserConfiguration.hashCode changes this name.
        final String name = "a.test" + Integer.toHexString(configuration.hashCode());
        final File stale = new File(new File(dataRoot(), name), "stale");
        assertTrue(stale.mkdirs());

        // Creating the first context for this site and configuration must clear the stale
        // subfolder while keeping the site's directory.
        final JxBrowser first = JxBrowserUtils.createBrowser("http://a.test/one", configuration);
        assertFalse(stale.exists());
        assertTrue(new File(dataRoot(), name).isDirectory());
        // The same host with an equal configuration shares one context even with different paths.
        // A different host, or a configuration that differs only in language, gets its own
        // context.
        assertSame(first.getBrowserContext(), JxBrowserUtils.createBrowser("http://a.test/two", configuration).getBrowserContext());
        assertNotSame(first.getBrowserContext(), JxBrowserUtils.createBrowser("http://b.test/", configuration).getBrowserContext());
        assertNotSame(first.getBrowserContext(), JxBrowserUtils.createBrowser("http://a.test/", JxBrowserConfiguration.createDefault()).getBrowserContext());
    }

    @Test
    @Order(6)
    void disposeActionsAndShutDown() {
        final JxBrowser browser = JxBrowserUtils.createBrowser();
        final JxBrowser kept = JxBrowserUtils.createBrowser();
        // An engine Browser built directly on the kept browser's context, not through
        // JxBrowserUtils, must still be disposed by shutDown.
        final Browser engineOnly = new Browser(BrowserType.LIGHTWEIGHT, kept.getBrowserContext());
        browser.dispose();
        assertTrue(browser.isDisposed());
        // Disposal must also remove the engine browser from the IPC list of browsers.
        assertFalse(IPC.getBrowsers().contains(browser.getBrowser()));

        // safeExecute on a disposed browser must not throw.
        final BrowserAction script = jxb -> jxb.executeJavaScript("1");
        assertDoesNotThrow(() -> script.safeExecute(browser));
        final BrowserAction failing = jxb -> {
            throw new IllegalArgumentException();
        };
        // On a live browser, an exception thrown by the action still propagates.
        assertThrows(IllegalArgumentException.class, () -> failing.safeExecute(kept));

        // Shutting down must dispose every remaining browser and leave the IPC browser list empty.
        JxBrowserUtils.shutDown();
        assertTrue(kept.isDisposed());
        assertTrue(engineOnly.isDisposed());
        assertTrue(IPC.getBrowsers().isEmpty());
    }

    @Test
    void historyKeepsEachUrlOnceInFirstOrder() {
        final JxBrowserHistory history = JxBrowserHistory.getInstance();
        history.addUrl("http://b.test/");
        history.addUrl("http://a.test/");
        history.addUrl("http://b.test/");
        // Adding b, a, b keeps only the first b, so the history reads b then a.
        assertEquals(List.of("http://b.test/", "http://a.test/"), List.copyOf(history.getAllHistory()));
    }
}
