// Stand-in for the engine type Browser: loads pages through its context into jsoup documents and runs scripts on Rhino, with no layout and no window.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.RenderListener;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextListener;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class Browser {
    private static final String ABOUT_BLANK = "about:blank";
    private static final int DOWNLOAD_CHUNK = 4096;
    private static final String FIRST_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) Chromium stand-in";

    private final BrowserType type;
    private final BrowserContext context;
    private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private final List<RenderListener> renderListeners = new CopyOnWriteArrayList<>();
    private final List<DisposeListener<Browser>> disposeListeners = new CopyOnWriteArrayList<>();
    private final List<ConsoleListener> consoleListeners = new CopyOnWriteArrayList<>();
    private final List<ScriptContextListener> scriptContextListeners = new CopyOnWriteArrayList<>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<NavigationEntry> entries = new ArrayList<>();
    private final AtomicInteger loads = new AtomicInteger();

    private int entryIndex = -1;
    private volatile Document document = Jsoup.parse("");
    private volatile String url = ABOUT_BLANK;
    private volatile boolean loading;
    private volatile boolean disposed;
    private volatile String userAgent = FIRST_USER_AGENT;
    private String selection = "";
    private String searchText;
    private int searchIndex;
    private Scriptable scope;
    private double zoomLevel;
    private boolean audioMuted;
    private Dimension size = new Dimension();
    private BrowserPreferences preferences;
    private volatile LoadHandler loadHandler = new DefaultLoadHandler();
    private volatile DialogHandler dialogHandler;
    private volatile PopupHandler popupHandler;
    private volatile DownloadHandler downloadHandler;
    private volatile PrintHandler printHandler;
    private volatile ContextMenuHandler contextMenuHandler;

    public Browser(BrowserType type, BrowserContext context) {
        this.type = type;
        this.context = context;
        IPC.getBrowsers().add(this);
    }

    public BrowserContext getContext() {
        return context;
    }

    /**
     * The preferences are only stored and never read, so a setting such as turning JavaScript off
     * changes nothing in this stub, unlike JxBrowser, which applies them to the page.
     */
    public void setPreferences(BrowserPreferences preferences) {
        this.preferences = preferences;
    }

    // loading and navigation

    public void loadURL(String url) {
        loadURL(new LoadURLParams(url, null));
    }

    public void loadURL(LoadURLParams params) {
        navigate(new NavigationEntry(params.url, params.postData, null), true);
    }

    public void loadHTML(String html) {
        loadHTML(new LoadHTMLParams(html, "UTF-8", ABOUT_BLANK));
    }

    public void loadHTML(LoadHTMLParams params) {
        final String base = params.baseURL == null || params.baseURL.isEmpty() ? ABOUT_BLANK : params.baseURL;
        navigate(new NavigationEntry(base, null, params.html), true);
    }

    public synchronized void reload() {
        if (entryIndex < 0) {
            loadURL(url);
        } else {
            navigate(entries.get(entryIndex), false);
        }
    }

    public void stop() {
        loads.incrementAndGet();
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public synchronized boolean canGoBack() {
        return entryIndex > 0;
    }

    public synchronized void goBack() {
        if (canGoBack()) {
            navigate(entries.get(--entryIndex), false);
        }
    }

    public synchronized boolean canGoForward() {
        return entryIndex < entries.size() - 1;
    }

    public synchronized void goForward() {
        if (canGoForward()) {
            navigate(entries.get(++entryIndex), false);
        }
    }

    public synchronized NavigationEntry getCurrentNavigationEntry() {
        return entryIndex < 0 ? null : entries.get(entryIndex);
    }

    public void setLoadHandler(LoadHandler loadHandler) {
        this.loadHandler = loadHandler;
    }

    /** Starts a load on its own thread; a newer load or stop() drops its result. */
    private void navigate(NavigationEntry entry, boolean record) {
        checkNotDisposed();
        final int id = loads.incrementAndGet();
        loading = true;
        final Thread thread = new Thread(() -> load(id, entry, record), "Load " + entry.url);
        thread.setDaemon(true);
        thread.start();
    }

    private void load(int id, NavigationEntry entry, boolean record) {
        Document page = null;
        try {
            if (!loadHandler.onLoad(new LoadParams(entry.url))) {
                page = entry.html != null ? Jsoup.parse(entry.html, entry.url) : fetch(entry);
            }
        } catch (IOException | RuntimeException e) {
            page = null;
        }
        synchronized (this) {
            if (id != loads.get()) {
                return;
            }
            if (page != null) {
                document = page;
                url = entry.url;
                entry.title = page.title();
                selection = "";
                searchText = null;
                scope = null;
                if (record) {
                    entries.subList(entryIndex + 1, entries.size()).clear();
                    entries.add(entry);
                    entryIndex++;
                }
            }
            loading = false;
        }
        if (page != null) {
            scriptContextListeners.forEach(listener -> listener.onScriptContextCreated(new ScriptContextEvent()));
            loadListeners.forEach(listener -> listener.onFinishLoadingFrame(new FinishLoadingEvent()));
        } else {
            loadListeners.forEach(listener -> listener.onFailLoadingFrame(new FailLoadingEvent()));
        }
    }

    /** The page, or null when the response was a download. */
    private Document fetch(NavigationEntry entry) throws IOException {
        if (entry.url.equals(ABOUT_BLANK)) {
            return Jsoup.parse("");
        }
        final BrowserContext.Response response = context.fetch(entry.url, entry.postData, userAgent);
        if (response.isDownload()) {
            download(entry.url, response.body);
            return null;
        }
        return Jsoup.parse(new ByteArrayInputStream(response.body), null, entry.url);
    }

    private void download(String from, byte[] body) throws IOException {
        final String name = from.substring(from.lastIndexOf('/') + 1);
        final DownloadItem item = new DownloadItem(new File(System.getProperty("java.io.tmpdir"), name));
        final DownloadHandler handler = downloadHandler;
        if (handler == null || !handler.allowDownload(item)) {
            return;
        }
        try (OutputStream out = new FileOutputStream(item.getDestinationFile())) {
            int written = 0;
            do {
                final int length = Math.min(DOWNLOAD_CHUNK, body.length - written);
                out.write(body, written, length);
                written += length;
                item.update(body.length == 0 ? 100 : (int) (written * 100L / body.length), written == body.length);
            } while (written < body.length);
        }
    }

    public String getURL() {
        return url;
    }

    public String getTitle() {
        return document.title();
    }

    public String getHTML() {
        return document.outerHtml();
    }

    public DOMDocument getDocument() {
        return new DOMDocument(document);
    }

    /** No layout: every point falls on the body. */
    public DOMNodeAtPoint getNodeAtPoint(int x, int y) {
        return new DOMNodeAtPoint(new DOMElement(document.body()));
    }

    public void saveWebPage(String filePath, String dirPath, SavePageType type) {
        // Only the serialized HTML goes to filePath. dirPath and type are ignored here, whereas
        // JxBrowser also saves the page's resources into dirPath as the type asks.
        try {
            Files.writeString(Paths.get(filePath), getHTML());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // scripts

    public void executeJavaScript(String script) {
        // Runs the script to completion before returning, while JxBrowser's executeJavaScript
        // returns without waiting for the script.
        executeJavaScriptAndReturnValue(script);
    }

    /** Runs the script on Rhino, with no DOM; an error gives undefined. */
    public synchronized JSValue executeJavaScriptAndReturnValue(String script) {
        checkNotDisposed();
        final Context cx = Context.enter();
        try {
            if (scope == null) {
                scope = newScope(cx);
            }
            final Object value = cx.evaluateString(scope, script, url, 1, null);
            return new JSValue(value instanceof CharSequence ? value.toString() : null, Context.toString(value));
        } catch (RhinoException e) {
            return new JSValue(null, "undefined");
        } finally {
            Context.exit();
        }
    }

    private Scriptable newScope(Context cx) {
        final ScriptableObject global = cx.initStandardObjects();
        // Besides Rhino's standard objects, only window, alert, open and console.log exist here. A
        // script that uses another browser API, such as document or setTimeout, fails and yields
        // undefined.
        global.put("window", global, global);
        global.put("alert", global, new LambdaFunction(global, "alert", 1, (c, s, thisObj, args) -> {
            final DialogHandler handler = dialogHandler;
            if (handler != null) {
                handler.onAlert(new DialogParams(firstArgument(args)));
            }
            return Undefined.instance;
        }));
        global.put("open", global, new LambdaFunction(global, "open", 1, (c, s, thisObj, args) -> {
            openPopup(firstArgument(args));
            // window.open gives null here even when a popup browser is made, whereas in a browser
            // it returns the new window.
            return null;
        }));
        final Scriptable console = cx.newObject(global);
        console.put("log", console, new LambdaFunction(global, "log", 1, (c, s, thisObj, args) -> {
            consoleListeners.forEach(listener -> listener.onMessage(new ConsoleEvent(firstArgument(args))));
            return Undefined.instance;
        }));
        global.put("console", global, console);
        return global;
    }

    private static String firstArgument(Object[] args) {
        return args.length == 0 ? "" : Context.toString(args[0]);
    }

    private void openPopup(String popupUrl) {
        final PopupHandler handler = popupHandler;
        final PopupContainer container = handler == null ? null : handler.handlePopup(new PopupParams(this, popupUrl));
        if (container != null) {
            final Browser popup = new Browser(type, context);
            popup.loadURL(popupUrl);
            container.insertBrowser(popup, new Rectangle());
        }
    }

    // search, selection, keys

    /** Selects the next or previous match after the current one over the page's text, wrapping round. */
    public synchronized SearchResult findText(SearchParams params) {
        final String text = document.body().text();
        final boolean ignoreCase = params.matchCase == SearchParams.MatchCase.CASE_INSENSITIVE;
        final List<Integer> matches = new ArrayList<>();
        for (int i = 0; !params.text.isEmpty() && i + params.text.length() <= text.length(); i++) {
            if (text.regionMatches(ignoreCase, i, params.text, 0, params.text.length())) {
                matches.add(i);
            }
        }
        if (matches.isEmpty()) {
            selection = "";
            searchText = null;
            return new SearchResult(0, -1);
        }
        final int count = matches.size();
        final boolean forward = params.direction == SearchParams.SearchDirection.FORWARD;
        if (params.text.equals(searchText)) {
            searchIndex = (searchIndex + (forward ? 1 : count - 1)) % count;
        } else {
            searchIndex = forward ? 0 : count - 1;
        }
        searchText = params.text;
        final int start = matches.get(searchIndex);
        selection = text.substring(start, start + params.text.length());
        return new SearchResult(count, searchIndex);
    }

    /** The selection, "" when there is none. */
    public synchronized String getSelectedHTML() {
        return selection;
    }

    /** A typed char goes into the focused field (the element with autofocus); ctrl+A selects all. */
    public void forwardKeyEvent(BrowserKeyEvent event) {
        // Pressed and released events are dropped here, whereas JxBrowser forwards them to the
        // page as well.
        if (event.type != BrowserKeyEvent.KeyEventType.TYPED) {
            return;
        }
        if (!event.modifiers.ctrlDown) {
            executeCommand(EditorCommand.INSERT_TEXT, String.valueOf(event.keyChar));
        } else if (event.keyCode == BrowserKeyEvent.KeyCode.VK_A) {
            executeCommand(EditorCommand.SELECT_ALL);
        }
    }

    public void executeCommand(EditorCommand command) {
        executeCommand(command, "");
    }

    /** With no layout, SCROLL_TO_END_OF_DOCUMENT has nothing to move. */
    public synchronized void executeCommand(EditorCommand command, String value) {
        // Commands other than SELECT_ALL and INSERT_TEXT do nothing here. Inserted text goes to
        // the value attribute of the first autofocus element, not to whichever element has focus
        // as in JxBrowser.
        if (command == EditorCommand.SELECT_ALL) {
            selection = document.body().html();
        } else if (command == EditorCommand.INSERT_TEXT) {
            final Element field = document.selectFirst("[autofocus]");
            if (field != null) {
                field.attr("value", field.attr("value") + value);
            }
        }
    }

    // view

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void zoomIn() {
        zoomLevel++;
    }

    public void zoomOut() {
        zoomLevel--;
    }

    /**
     * The size is only stored; there is no view to resize.
     */
    public void setSize(int width, int height) {
        size = new Dimension(width, height);
    }

    /**
     * Only stored; nothing in this stub reads it.
     */
    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public CookieStorage getCookieStorage() {
        return context.getCookieStorage();
    }

    public CacheStorage getCacheStorage() {
        return context.getCacheStorage();
    }

    // handlers and listeners

    public DialogHandler getDialogHandler() {
        return dialogHandler;
    }

    public void setDialogHandler(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    public PopupHandler getPopupHandler() {
        return popupHandler;
    }

    public void setPopupHandler(PopupHandler popupHandler) {
        this.popupHandler = popupHandler;
    }

    public DownloadHandler getDownloadHandler() {
        return downloadHandler;
    }

    public void setDownloadHandler(DownloadHandler downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    public PrintHandler getPrintHandler() {
        return printHandler;
    }

    public void setPrintHandler(PrintHandler printHandler) {
        this.printHandler = printHandler;
    }

    /** Asks the print handler; nothing is printed either way. */
    public void print() {
        final PrintHandler handler = printHandler;
        if (handler != null) {
            handler.onPrint(new PrintJob());
        }
    }

    /**
     * The handler is stored but never called, since this stub raises no context menus.
     */
    public void setContextMenuHandler(ContextMenuHandler contextMenuHandler) {
        this.contextMenuHandler = contextMenuHandler;
    }

    public void addLoadListener(LoadListener listener) {
        loadListeners.add(listener);
    }

    public void removeLoadListener(LoadListener listener) {
        loadListeners.remove(listener);
    }

    /**
     * Status listeners are kept but never notified here, whereas JxBrowser reports status text
     * changes to them.
     */
    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void addScriptContextListener(ScriptContextListener listener) {
        scriptContextListeners.add(listener);
    }

    public void addConsoleListener(ConsoleListener listener) {
        consoleListeners.add(listener);
    }

    public void addRenderListener(RenderListener listener) {
        renderListeners.add(listener);
    }

    public void removeRenderListener(RenderListener listener) {
        renderListeners.remove(listener);
    }

    public List<RenderListener> getRenderListeners() {
        return renderListeners;
    }

    public void addDisposeListener(DisposeListener<Browser> listener) {
        disposeListeners.add(listener);
    }

    public void removeDisposeListener(DisposeListener<Browser> listener) {
        disposeListeners.remove(listener);
    }

    // dispose

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        stop();
        disposed = true;
        IPC.getBrowsers().remove(this);
        disposeListeners.forEach(listener -> listener.onDisposed(new DisposeEvent<>(this)));
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("The browser is disposed");
        }
    }
}
