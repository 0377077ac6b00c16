/*
 * Tests the browser wrapper from JxBrowserUtils: scripting, the silent default handlers, popups,
 * listener removal, reload after the renderer process dies, zoom, user agent and key input. One
 * engine is started in a temporary directory for the whole class and shut down after it, while
 * each test builds its own browser. Tests wait for asynchronous loads through a latch on the
 * finish-loading event.
 */
package jxbrowser.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.teamdev.jxbrowser.chromium.*;
import com.teamdev.jxbrowser.chromium.BrowserKeyEvent.KeyCode;
import com.teamdev.jxbrowser.chromium.events.*;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import jxbrowser.util.ProxyConfig;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ScriptTest {
    @TempDir
    static File dir;

    @BeforeAll
    static void start() {
        JxBrowserUtils.initialize(dir, new ProxyConfig(), false);
    }

    @AfterAll
    static void stop() {
        JxBrowserUtils.shutDown();
    }

    /**
     * Writes name.html holding only a title and returns its file URI. A second call with the same
     * name gives the same URI, so tests can compare getURL() with it.
     */
    private static String page(String name) throws Exception {
        final File file = new File(dir, name + ".html");
        Files.writeString(file.toPath(), "<title>" + name + "</title>");
        return file.toURI().toString();
    }

    /**
     * The listener is registered before the action that loads, so a quick finish cannot be missed;
     * only the first finished frame counts.
     */
    private static CountDownLatch finished(JxBrowser b) {
        final CountDownLatch latch = new CountDownLatch(1);
        b.addLoadListener(new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent e) {
                latch.countDown();
            }
        });
        return latch;
    }

    /**
     * Each call returns a new adapter, so removing one leaves the other registered.
     */
    private static RenderAdapter onGone(List<RenderEvent> events) {
        return new RenderAdapter() {
            @Override
            public void onRenderGone(RenderEvent e) {
                events.add(e);
            }
        };
    }

    @Test
    void runsScripts() {
        final JxBrowser b = JxBrowserUtils.createBrowser();
        // The variable from this call must still be visible to the next one, so the check depends
        // on scripts sharing one scope between calls.
        b.executeJavaScript("var x = 6");
        assertEquals("42", b.executeJavaScriptAndReturnValue("x * 7").toString());
        assertEquals("42", b.executeJavaScriptReturnString("6*7"));
        assertEquals("ab", b.executeJavaScriptReturnString("'a' + 'b'"));
    }

    @Test
    void silentByDefault() throws Exception {
        final JxBrowser b = JxBrowserUtils.createBrowser();
        final CountDownLatch loaded = finished(b);
        final int browsers = IPC.getBrowsers().size();
        b.executeJavaScript("alert('hi'); window.open('" + page("silent") + "')");
        // The wait timing out shows that window.open loaded nothing into this browser, and the
        // unchanged browser count shows that no popup browser was made either.
        assertFalse(loaded.await(300, TimeUnit.MILLISECONDS));
        assertEquals(browsers, IPC.getBrowsers().size());
        assertInstanceOf(JxBrowser.SilentDialogHandler.class, b.getBrowser().getDialogHandler());
        assertInstanceOf(JxBrowser.SilentPopupHandler.class, b.getPopupHandler());
        assertFalse(b.getBrowser().getDownloadHandler().allowDownload(null));
        assertEquals(PrintStatus.CANCEL, b.getBrowser().getPrintHandler().onPrint(null));
        final AtomicInteger prints = new AtomicInteger();
        b.setPrintHandler(job -> {
            prints.incrementAndGet();
            return PrintStatus.CONTINUE;
        });
        b.print();
        assertEquals(1, prints.get());
    }

    @Test
    void popupLoadsInSameBrowser() throws Exception {
        final JxBrowser b = JxBrowserUtils.createBrowser();
        final PopupHandler handler = new JxBrowser.SelfLoadPopupHandler();
        b.setPopupHandler(handler);
        assertSame(handler, b.getPopupHandler());
        final CountDownLatch loaded = finished(b);
        // With SelfLoadPopupHandler, window.open must load the URL into b itself, and the latch
        // fires on that load.
        b.executeJavaScript("window.open('" + page("popup") + "')");
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertEquals(page("popup"), b.getURL());
    }

    @Test
    void listeners() throws Exception {
        final JxBrowser b = JxBrowserUtils.createBrowser();
        final List<String> seen = new CopyOnWriteArrayList<>();
        final LoadAdapter load = new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent e) {
                seen.add("load");
            }
        };
        b.addLoadListener(load);
        b.addScriptContextListener(e -> seen.add("context"));
        b.addConsoleListener(e -> seen.add(e.getMessage()));
        b.addStatusListener(new StatusListener() {});
        b.setContextMenuHandler(new ContextMenuHandler() {});
        b.setHtmlBlocked("<p>one</p>");
        b.removeLoadListener(load);
        b.setHtmlBlocked("<p>two</p>");
        b.executeJavaScript("console.log('hello')");
        // Expected order: the first page gives context then load. After the load listener is
        // removed, the second page gives only context, and console.log then adds its message.
        assertEquals(List.of("context", "load", "context", "hello"), seen);
        final DisposeListener<Browser> removed = e -> seen.add("removed");
        b.addDisposeListener(e -> seen.add("disposed"));
        b.addDisposeListener(removed);
        b.removeDisposeListener(removed);
        b.dispose();
        // Only the listener still registered reports disposal; the removed one adds nothing.
        assertEquals(List.of("context", "load", "context", "hello", "disposed"), seen);
    }

    @Test
    void reloadsAfterRendererCrash() throws Exception {
        final JxBrowser b = JxBrowserUtils.createBrowser();
        b.loadBlocked(page("crash"));
        final List<RenderEvent> gone = new CopyOnWriteArrayList<>();
        final RenderAdapter removed = onGone(gone);
        b.addRenderListener(onGone(gone));
        b.addRenderListener(removed);
        b.removeRenderListener(removed);
        final CountDownLatch reloaded = finished(b);
        // Destroys each direct child process whose command line contains browsercore. A process
        // with no readable command line matches the empty string and is left alone.
        ProcessHandle.current().children()
                .filter(p -> p.info().commandLine().orElse("").contains("browsercore"))
                .forEach(ProcessHandle::destroy);
        assertTrue(reloaded.await(10, TimeUnit.SECONDS));
        assertEquals(page("crash"), b.getURL());
        // Exactly one event, because of the two adapters only the first is still registered after
        // removeRenderListener.
        assertEquals(1, gone.size());
        assertSame(b.getBrowser(), gone.get(0).getBrowser());
    }

    /**
     * Each call uses a fresh browser: two zoomIn calls and one zoomOut, then the factor goes to
     * addZoomLevelWhenContentLoaded before a page is loaded. The level is read once setHtmlBlocked
     * has returned.
     */
    private static double zoomAfterLoad(double factor) throws Exception {
        final JxBrowser b = JxBrowserUtils.createBrowser();
        b.zoomIn();
        b.zoomIn();
        b.zoomOut();
        b.addZoomLevelWhenContentLoaded(factor);
        b.setHtmlBlocked("<p>zoom</p>");
        return b.getBrowser().getZoomLevel();
    }

    @Test
    void zoom() throws Exception {
        assertEquals(1.0, zoomAfterLoad(1.0));
        assertEquals(2.5, zoomAfterLoad(1.5));
        assertEquals(-3.2, zoomAfterLoad(0.5));
        assertEquals(10.0, zoomAfterLoad(5));
    }

    @Test
    void userAgent() {
        final JxBrowser b = JxBrowserUtils.createBrowser();
        final String first = b.getBrowser().getUserAgent();
        b.setUserAgent("Agent/1");
        assertEquals("Agent/1", b.getBrowser().getUserAgent());
        // Passing null must restore the agent the browser started with, and setting that first
        // agent back explicitly must also leave it in place.
        b.setUserAgent(null);
        assertEquals(first, b.getBrowser().getUserAgent());
        b.setUserAgent("Agent/2");
        b.setUserAgent(first);
        assertEquals(first, b.getBrowser().getUserAgent());
    }

    @Test
    void keysAndEditorCommands() throws Exception {
        final JxBrowser b = JxBrowserUtils.createBrowser();
        b.setHtmlBlocked("<p>text</p><input id='f' autofocus>");
        // The typed 'x' and the inserted "yz" both go to the autofocus field, giving the value
        // xyz.
        b.forwardKeyEvent(KeyCode.VK_A, 'x');
        b.executeCommand(EditorCommand.INSERT_TEXT, "yz");
        assertEquals("xyz", b.byId("f").getAttribute("value"));
        b.forwardCtrlKeyEvent(KeyCode.VK_A);
        assertTrue(b.getSelectedHtml().contains("<p>text</p>"));
        b.scrollToEnd();
        b.setSize(800, 600);
        b.setAudioMuted(true);
        assertNotNull(b.getCookieStorage());
        assertNotNull(b.getCacheStorage());
    }
}
