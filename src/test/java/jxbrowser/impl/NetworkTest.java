/*
 * Runs browsers against three local HTTP servers. A site logs each request's path and
 * Accept-Language and serves pages, a login-protected page and a binary file. Two forwarding
 * proxies log the absolute URIs they handle, and only the first demands a proxy login. The engine
 * is initialized once per class with a proxy config, each test sets proxy settings through
 * updateProxyConfiguration, and the logs are cleared before every test. Each test's configurations
 * use their own language values, so browsers from different tests do not share a context.
 */
package jxbrowser.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;
import jxbrowser.util.JxBrowserConfiguration;
import jxbrowser.util.ProxyConfig;
import org.junit.jupiter.api.*;

class NetworkTest {
    /**
     * Ten thousand zero bytes served as /file.bin. The download test compares the saved file
     * against them.
     */
    static final byte[] FILE = new byte[10000];
    /**
     * hits holds one "path language" entry per request reaching the site handler. via1 and via2
     * hold the absolute URIs accepted by each proxy.
     */
    static final List<String> hits = new CopyOnWriteArrayList<>(), via1 = new CopyOnWriteArrayList<>(), via2 = new CopyOnWriteArrayList<>();
    static HttpServer site, proxy1, proxy2;
    static Path dir;

    @BeforeAll
    static void start() throws IOException {
        site = server(NetworkTest::serve);
        // proxy1 demands the same user name and password that the proxy helper always sets. proxy2
        // accepts any request.
        proxy1 = server(proxy(via1, "pu:pp"));
        proxy2 = server(proxy(via2, null));
        dir = Files.createTempDirectory(Path.of(System.getProperty("java.io.tmpdir")), "net");
        // Proxy and proxy authentication are both on from the start, pointing at proxy1.
        JxBrowserUtils.initialize(dir.toFile(), proxy(true, proxy1, true), false);
    }

    @AfterAll
    static void stop() {
        JxBrowserUtils.shutDown();
        List.of(site, proxy1, proxy2).forEach(s -> s.stop(0));
    }

    @BeforeEach
    void clear() {
        hits.clear();
        via1.clear();
        via2.clear();
    }

    @Test
    void acceptLanguageIsSentOnlyWhenConfigured() throws Exception {
        // The proxy is off, so the site is reached directly and each load adds exactly one hit.
        JxBrowserUtils.updateProxyConfiguration(proxy(false, proxy1, true));
        JxBrowserUtils.createBrowser(conf("fr-CH, fr;q=0.9", null)).loadBlocked(url("/page"));
        // A blank language is expected to send no Accept-Language header, which the site logs as
        // null.
        JxBrowserUtils.createBrowser(conf(" ", null)).loadBlocked(url("/page"));
        assertEquals(List.of("/page fr-CH, fr;q=0.9", "/page null"), hits);
    }

    @Test
    void proxyUpdateMovesContextsToNewProxyThenDirect() throws Exception {
        // The browser exists before the proxy is switched on, so each update must reach an
        // existing context.
        JxBrowser browser = JxBrowserUtils.createBrowser(conf("p", null));
        JxBrowserUtils.updateProxyConfiguration(proxy(true, proxy1, true));
        browser.loadBlocked(url("/page"));
        assertEquals(List.of(url("/page")), via1);
        JxBrowserUtils.updateProxyConfiguration(proxy(true, proxy2, true));
        browser.loadBlocked(url("/page"));
        assertEquals(List.of(url("/page")), via2);
        JxBrowserUtils.updateProxyConfiguration(proxy(false, proxy2, true));
        browser.loadBlocked(url("/page"));
        // Three loads go through proxy1, then proxy2, then directly. The site counts three hits
        // because both proxies pass requests to the same handler.
        assertEquals(List.of(1, 1, 3), List.of(via1.size(), via2.size(), hits.size()));
    }

    @Test
    void stopAfterFirstKeepsProxyAndLogins() throws Exception {
        // A static switch on JxBrowserUtils. The finally block resets it so the other tests run
        // with it off.
        JxBrowserUtils.stopAfterFirst = true;
        try {
            // With the switch on, the proxy login and the site login must still work, and a later
            // update must still move traffic to proxy2.
            JxBrowserUtils.updateProxyConfiguration(proxy(true, proxy1, true));
            JxBrowser browser = JxBrowserUtils.createBrowser(conf("s", "su:sp"));
            browser.loadBlocked(url("/secret"));
            assertEquals("secret", browser.getTitle());
            assertTrue(via1.contains(url("/secret")));
            JxBrowserUtils.updateProxyConfiguration(proxy(true, proxy2, true));
            browser.loadBlocked(url("/page"));
            assertEquals(List.of(url("/page")), via2);
        } finally {
            JxBrowserUtils.stopAfterFirst = false;
        }
    }

    @Test
    void loginsAnswerProxyAndSiteOrLeaveTheChallengePage() throws Exception {
        // The languages l1, l2 and l3 keep the three browsers in separate contexts.
        JxBrowserUtils.updateProxyConfiguration(proxy(true, proxy1, true));
        JxBrowser both = JxBrowserUtils.createBrowser(conf("l1", "su:sp"));
        both.loadBlocked(url("/secret"));
        assertEquals("secret", both.getTitle());
        // Without a site login, the 401 challenge page stays as the loaded page.
        JxBrowser noSiteAuth = JxBrowserUtils.createBrowser(conf("l2", null));
        noSiteAuth.loadBlocked(url("/secret"));
        assertEquals("401", noSiteAuth.getTitle());
        // With proxy authentication turned off, proxy1's 407 page stays even though the site login
        // is set.
        JxBrowserUtils.updateProxyConfiguration(proxy(true, proxy1, false));
        JxBrowser noProxyAuth = JxBrowserUtils.createBrowser(conf("l3", "su:sp"));
        noProxyAuth.loadBlocked(url("/page"));
        assertEquals("407", noProxyAuth.getTitle());
    }

    @Test
    void watchersSeeRequestsAndDataWhileInnerDelegateAnswersLogin() throws Exception {
        JxBrowserUtils.updateProxyConfiguration(proxy(false, proxy1, true));
        JxBrowser browser = JxBrowserUtils.createBrowser(conf("w", "su:sp"));
        List<String> seen = new CopyOnWriteArrayList<>();
        // Records the site hit count at the moment of the request, so 0 shows the watcher runs
        // before the site handles it.
        browser.setOnBeforeRequestConsumer(p -> seen.add(p.getURL() + " " + hits.size()));
        browser.setDataReceiver(p -> seen.add(new String(p.getData(), StandardCharsets.UTF_8)));
        browser.loadBlocked(url("/secret"));
        // One request notification and one data chunk holding the final page are expected, so the
        // 401 round trip answered by the login is not reported separately.
        assertEquals(List.of(url("/secret") + " 0", "<title>secret</title>"), seen);
    }

    @Test
    void downloadsAreRefusedByDefaultAndWrittenWithHandler() throws Exception {
        JxBrowserUtils.updateProxyConfiguration(proxy(false, proxy1, true));
        JxBrowser browser = JxBrowserUtils.createBrowser(conf("d", null));
        browser.loadBlocked(url("/page"));
        browser.loadBlocked(url("/file.bin"));
        // With no download handler, loading the file must keep the previous page and write nothing
        // into the temporary folder.
        assertEquals("page", browser.getTitle());
        assertFalse(new File(System.getProperty("java.io.tmpdir"), "file.bin").exists());
        File destination = dir.resolve("out.bin").toFile();
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<File> done = new AtomicReference<>();
        // The handler is expected to write to the destination, count the latch down and pass the
        // finished file to the consumer.
        DownloadHandlerImpl handler = new DownloadHandlerImpl(destination, latch, done::set);
        browser.setDownloadHandler(handler);
        browser.loadBlocked(url("/file.bin"));
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertTrue(handler.isDownloadStarted());
        assertEquals(100, handler.getPercentComplete());
        assertEquals(destination, done.get());
        assertArrayEquals(FILE, Files.readAllBytes(destination.toPath()));
    }

    static String url(String path) {
        return "http://localhost:" + site.getAddress().getPort() + path;
    }

    /**
     * A null login leaves authentication off. Otherwise "user:password" is split on the colon into
     * login and password, and authentication is turned on.
     */
    static JxBrowserConfiguration conf(String language, String login) {
        JxBrowserConfiguration c = JxBrowserConfiguration.createDefault();
        c.setAcceptedLanguage(language);
        if (login != null) {
            c.setUseAuth(true);
            c.setLogin(login.split(":")[0]);
            c.setPassword(login.split(":")[1]);
        }
        return c;
    }

    /**
     * Always targets localhost on the given server's port with the fixed credentials. Only the use
     * and auth flags vary.
     */
    static ProxyConfig proxy(boolean use, HttpServer server, boolean auth) {
        ProxyConfig p = new ProxyConfig();
        p.setUseProxy(use);
        p.setProxyHost("localhost");
        p.setProxyPort(server.getAddress().getPort());
        p.setUseProxyAuth(auth);
        p.setUserName("pu");
        p.setPassword("pp");
        return p;
    }

    static HttpServer server(HttpHandler handler) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        s.createContext("/", handler);
        s.start();
        return s;
    }

    /**
     * Builds a forward proxy handler that logs into the given list and, when login is not null,
     * requires that Basic proxy login.
     */
    static HttpHandler proxy(List<String> log, String login) {
        return ex -> {
            // A request sent through a proxy carries an absolute URI, so a relative one means the
            // client went direct, and it gets 400.
            if (!ex.getRequestURI().isAbsolute()) {
                send(ex, 400, "<title>400</title>");
            } else if (login != null && !basic(ex, "Proxy-Authorization", login)) {
                ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"p\"");
                send(ex, 407, "<title>407</title>");
            } else {
                log.add(ex.getRequestURI().toString());
                // Accepted requests are served in-process by the site handler rather than
                // forwarded over the network, so hits grows too.
                serve(ex);
            }
        };
    }

    /**
     * Every request is logged before routing, including rejected /secret attempts.
     */
    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        hits.add(path + " " + ex.getRequestHeaders().getFirst("Accept-Language"));
        // /file.bin is checked before the login, so downloading it needs no credentials.
        if (path.equals("/file.bin")) {
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, FILE.length);
            ex.getResponseBody().write(FILE);
            ex.close();
        } else if (path.equals("/secret") && !basic(ex, "Authorization", "su:sp")) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"s\"");
            send(ex, 401, "<title>401</title>");
        } else {
            // The title is the path without its leading slash, e.g. /page gives page.
            send(ex, 200, "<title>" + path.substring(1) + "</title>");
        }
    }

    /**
     * Compares the header with the exact Basic encoding of login. A missing header gives null, so
     * the result is false.
     */
    static boolean basic(HttpExchange ex, String header, String login) {
        return ("Basic " + Base64.getEncoder().encodeToString(login.getBytes())).equals(ex.getRequestHeaders().getFirst(header));
    }

    /**
     * Sends the whole body with a fixed length and then closes the exchange.
     */
    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
