/*
 * Checks page-level JxBrowser behaviour against one local HTTP server whose pages echo the request
 * method, a running hit count and the request body. The engine is initialized once per class in a
 * temporary folder, and each test gets a new browser. Browsers are not disposed until shutDown
 * after all tests. The hit counter is shared by all tests, so tests only compare titles or counts
 * they read themselves.
 */
package jxbrowser.impl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.LoadHTMLParams;
import com.teamdev.jxbrowser.chromium.LoadURLParams;
import com.teamdev.jxbrowser.chromium.dom.By;
import com.teamdev.jxbrowser.chromium.dom.SearchContext;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import jxbrowser.util.CannotFindElementException;
import jxbrowser.util.ProxyConfig;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class PageTest {
    @TempDir static Path dir;
    static HttpServer server;
    /**
     * Counts every request across all tests, including POSTs and refreshes.
     */
    static final AtomicInteger hits = new AtomicInteger();
    JxBrowser b;

    @BeforeAll
    static void start() throws Exception {
        JxBrowserUtils.initialize(dir.toFile(), new ProxyConfig(), false);
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A cached thread pool lets the one-second /slow handler run without holding up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        // page: title = method + hit count, body = request body; /slow answers after 1 s
        server.createContext("/", x -> {
            try {
                // If interrupted during the delay, the handler returns without replying.
                Thread.sleep(x.getRequestURI().getPath().equals("/slow") ? 1000 : 0);
            } catch (InterruptedException e) {
                return;
            }
            // For example, the third request, by GET, gives the title GET3. A POST body is
            // appended to the page, so its text shows up in the HTML.
            byte[] out = ("<title>" + x.getRequestMethod() + hits.incrementAndGet() + "</title><body>"
                    + new String(x.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/html");
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        JxBrowserUtils.shutDown();
    }

    @BeforeEach
    void create() {
        // A fresh browser per test, so navigation history and handlers do not carry over.
        b = JxBrowserUtils.createBrowser();
    }

    static String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Test
    void loadsPages() throws Exception {
        // A file URL loaded blocked must report itself as both the URL and the current location.
        String file = Files.writeString(dir.resolve("a.html"), "<title>A</title><p>a</p>").toUri().toString();
        b.loadBlocked(file);
        assertEquals("A", b.getTitle());
        assertEquals(file, b.getURL());
        assertEquals(file, b.getCurrentLocation());
        b.load(url("/g"));
        // load returns while the page is still loading, and waitReady then blocks until it ends.
        assertTrue(b.isLoading());
        b.waitReady();
        assertFalse(b.isLoading());
        assertTrue(b.getTitle().startsWith("GET"));
        // Post data make the request a POST. The body q=1 comes back in the page, and the load is
        // bounded by 5000 ms.
        b.loadBlocked(new LoadURLParams(url("/p"), "q=1"), 5000);
        assertTrue(b.getTitle().startsWith("POST"));
        assertTrue(b.getHtml().contains("q=1"));
        String title = b.getTitle();
        // A refresh sends a new request, so the hit count in the title changes.
        b.refreshBlocked();
        assertNotEquals(title, b.getTitle());
        b.setHtmlBlocked("<title>H</title>");
        assertEquals("H", b.getTitle());
        // The base URL from the HTML params becomes the browser's URL.
        b.setHtmlBlocked(new LoadHTMLParams("<title>P</title>", "UTF-8", url("/base")));
        assertEquals("P", b.getTitle());
        assertEquals(url("/base"), b.getURL());
    }

    @Test
    void loadBlockedEndsOnTimeoutOnFailureAndStop() throws Exception {
        b.setHtmlBlocked("<title>kept</title>");
        // A 100 ms limit against the 1 s /slow reply fails with a RuntimeException caused by
        // TimeoutException.
        var e = assertThrows(RuntimeException.class, () -> b.loadBlocked(url("/slow"), 100));
        assertInstanceOf(TimeoutException.class, e.getCause());
        // A missing file ends the blocked load without throwing and keeps the previous page.
        b.loadBlocked(dir.resolve("missing.html").toUri().toString(), 5000);
        assertEquals("kept", b.getTitle());
        // stop must end loading at once.
        b.load(url("/slow"));
        b.stop();
        assertFalse(b.isLoading());
        // Waiting 1.5 s, past the 1 s reply, shows the late response never replaces the page.
        Thread.sleep(1500);
        assertEquals("kept", b.getTitle());
    }

    @Test
    void navigates() throws Exception {
        b.loadBlocked(url("/1"));
        b.loadBlocked(url("/2"));
        // After two loads only going back is possible.
        assertTrue(b.canGoBack());
        assertFalse(b.canGoForward());
        // Each goBack or goForward is followed by waitReady before the entry is checked.
        b.goBack();
        b.waitReady();
        assertEquals(url("/1"), b.getCurrentNavigationEntry().getURL());
        assertTrue(b.canGoForward());
        b.goForward();
        b.waitReady();
        assertEquals(url("/2"), b.getCurrentNavigationEntry().getURL());
        assertEquals(b.getTitle(), b.getCurrentNavigationEntry().getTitle());
        assertFalse(b.canGoForward());
    }

    @Test
    void filtersNavigation() throws Exception {
        // Rejects any URL ending in /no.
        b.setNavigationUrlAcceptor(u -> !u.endsWith("/no"));
        b.loadBlocked(url("/yes"));
        String title = b.getTitle();
        int count = hits.get();
        b.loadBlocked(url("/no"));
        assertEquals(url("/yes"), b.getURL());
        assertEquals(title, b.getTitle());
        // An unchanged URL, title and server count show the rejected load never sent a request.
        assertEquals(count, hits.get());
    }

    @Test
    void findsElementsWhileLoading() throws Exception {
        // The markup is the POST body echoed after the 1 s delay, so the first lookup runs while
        // the page is still loading.
        b.load(new LoadURLParams(url("/slow"), "<i id=i class=c name=n>hi</i><i>yo</i>"));
        // The two-argument findElement must wait for the element to appear.
        assertEquals("hi", b.findElement(By.id("i"), 2).getTextContent());
        assertEquals("hi", b.byId("i").getTextContent());
        assertEquals(2, b.byTag("i").size());
        assertEquals("i", b.byName("n").get(0).getAttribute("id"));
        assertEquals(1, b.byClass("c").size());
        assertEquals("yo", b.byText("yo").getTextContent());
        assertEquals("i", b.findElement(By.className("c")).getAttribute("id"));
        assertEquals(2, b.findElements(By.tagName("i")).size());
        // For a missing id the two-argument findElement returns null instead of throwing.
        assertNull(b.findElement(By.id("none"), 1));
        // The static helpers work on any supplied search context, here the document element.
        Supplier<SearchContext> s = () -> b.getDocument().getDocumentElement();
        assertEquals("hi", JxBrowser.byText(s, "hi").getTextContent());
        assertEquals(1, JxBrowser.findElements(s, By.name("n")).size());
    }

    @Test
    void missingElementNamesWhatWasSought() throws Exception {
        b.setHtmlBlocked("<p>x</p>");
        // byId throws a checked exception whose message contains the id sought.
        var e = assertThrows(CannotFindElementException.class, () -> b.byId("nowhere"));
        assertTrue(e.getMessage().contains("nowhere"));
    }

    @Test
    void waitsForThePage() throws Exception {
        // setHtml does not block, yet getReadyDocument must still return a usable document.
        b.setHtml("<p>x</p>");
        assertNotNull(b.getReadyDocument().getDocumentElement());
        long start = System.currentTimeMillis();
        b.waitJavascriptReady();
        long waited = System.currentTimeMillis() - start;
        // waitJavascriptReady must take at least the repeat-check interval and less than the
        // script timeout.
        assertTrue(waited >= JxBrowser.JS_READY_REPEAT_CHECK_TIMEOUT_MILLIS && waited < JxBrowser.JS_TIMEOUT_MILLIS);
    }

    @Test
    void savesThePage() throws Exception {
        b.setHtmlBlocked("<title>S</title><p>s</p>");
        Path file = dir.resolve("s.html");
        // The saved file must equal getHtml exactly.
        b.saveHtml(file.toString(), "s_files");
        assertEquals(b.getHtml(), Files.readString(file));
    }

    @Test
    void searches() throws Exception {
        b.setHtmlBlocked("<p>Foo foo FOO bar</p>");
        assertEquals("", b.getSelectedHtml());
        var any = new JxBrowserSearchParams("foo", false);
        var seen = new StringBuilder();
        // A case-insensitive forward search over Foo foo FOO selects Foo, foo and FOO, and wraps
        // to Foo on the fourth call.
        for (int i = 0; i < 4; i++) {
            b.getSearch().findNext(any);
            seen.append(b.getSelectedHtml()).append(' ');
        }
        // Going back from the first match wraps to the last, FOO.
        b.findPrevious(any);
        seen.append(b.getSelectedHtml()).append(' ');
        // A case-sensitive next from FOO wraps to the only exact match, foo.
        b.findNext(new JxBrowserSearchParams("foo", true));
        assertEquals("Foo foo FOO Foo FOO foo", seen.append(b.getSelectedHtml()).toString());
    }

    @Test
    void givesDocumentAndNodeAtPoint() throws Exception {
        b.setHtmlBlocked("<p id=d>doc</p>");
        assertEquals("doc", b.getDocument().getDocumentElement().findElement(By.id("d")).getTextContent());
        // The node at point (1, 1) must have the text doc, the page's only text.
        assertEquals("doc", b.getNodeAtPoint(1, 1).getNode().getTextContent());
    }
}
