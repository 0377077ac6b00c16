package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.BeforeURLRequestParams;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserKeyEvent;
import com.teamdev.jxbrowser.chromium.CacheStorage;
import com.teamdev.jxbrowser.chromium.CertificatesDialogParams;
import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.ColorChooserParams;
import com.teamdev.jxbrowser.chromium.ContextMenuHandler;
import com.teamdev.jxbrowser.chromium.CookieStorage;
import com.teamdev.jxbrowser.chromium.DataReceivedParams;
import com.teamdev.jxbrowser.chromium.DefaultLoadHandler;
import com.teamdev.jxbrowser.chromium.DialogHandler;
import com.teamdev.jxbrowser.chromium.DialogParams;
import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.DownloadItem;
import com.teamdev.jxbrowser.chromium.EditorCommand;
import com.teamdev.jxbrowser.chromium.FileChooserParams;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.LoadHTMLParams;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.LoadURLParams;
import com.teamdev.jxbrowser.chromium.NavigationEntry;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;
import com.teamdev.jxbrowser.chromium.NetworkService;
import com.teamdev.jxbrowser.chromium.PopupContainer;
import com.teamdev.jxbrowser.chromium.PopupHandler;
import com.teamdev.jxbrowser.chromium.PopupParams;
import com.teamdev.jxbrowser.chromium.PrintHandler;
import com.teamdev.jxbrowser.chromium.PrintJob;
import com.teamdev.jxbrowser.chromium.PrintStatus;
import com.teamdev.jxbrowser.chromium.PromptDialogParams;
import com.teamdev.jxbrowser.chromium.ReloadPostDataParams;
import com.teamdev.jxbrowser.chromium.SavePageType;
import com.teamdev.jxbrowser.chromium.UnloadDialogParams;
import com.teamdev.jxbrowser.chromium.XPathResultType;
import com.teamdev.jxbrowser.chromium.dom.By;
import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.dom.SearchContext;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventListener;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.RenderAdapter;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;
import com.teamdev.jxbrowser.chromium.events.RenderListener;
import com.teamdev.jxbrowser.chromium.events.ScriptContextListener;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPCException;
import com.teamdev.jxbrowser.chromium.swing.DefaultPopupHandler;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import jxbrowser.api.BrowserSearch;
import jxbrowser.api.NavigationUrlAcceptor;
import jxbrowser.util.CannotFindElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JxBrowser {

    private static final int[] STRING_KEY = { 32, 4, 90, 47, 124, 79, 81 };
    private static final String[] STRINGS;

    @SuppressWarnings( "all" )
    private final Browser browser;

    private final BrowserSearch search;
    private String userAgent;

    private static final Logger LOG = LoggerFactory.getLogger( JxBrowser.class );
    public static final int JS_TIMEOUT_MILLIS = 5000;

    public static final long JS_READY_REPEAT_CHECK_TIMEOUT_MILLIS = 1500;

    /**
     * Wraps the given browser and installs silent dialog, popup, download and print handlers.
     *
     * @param browser jxbrowser
     */
    public JxBrowser ( final Browser browser ) {
        this.browser = browser;
        this.userAgent = browser.getUserAgent();
        this.search = new JxBrowserSearch( browser );
        browser.setDialogHandler( new SilentDialogHandler() );
        browser.setPopupHandler( new SilentPopupHandler() );
        browser.setDownloadHandler( new SilentDownloadHandler() );
        browser.setPrintHandler( new SilentPrintHandler() );
        browser.addRenderListener( new RenderGoneListener() );

        JxBrowserUtils.register( this );
    }

    Browser getBrowser () {
        return browser;
    }

    static {
        // strings are packed as length-prefixed chunks, each masked with a rolling XOR key
        final String[] unpacked = new String[ 8 ];
        final int count = unpack( "af)J\022;qTe=\017\015af)J\022;qCh;\134\017o\004\007-\007r\012af)J\022;qI`z\014af)J\022;qNe7J\134\027\017+pt\010*)T,st\037 ?Te3A\017g\177\014#", '\u000b', unpacked, 0 );
        unpack( "dK\027|\011-%Ra?b\023+8Fm?K\014af)J\022;qTa\042[\134", '\u0012', unpacked, count );
        STRINGS = unpacked;
    }

    private static int unpack ( final String packed, final char firstLength, final String[] target, int index ) {
        int length = firstLength;
        int position = 0;
        while ( true ) {
            target[ index++ ] = unmask( packed.substring( position, position + length ), STRING_KEY );
            position += length;
            if ( position >= packed.length() ) {
                return index;
            }
            length = packed.charAt( position );
            position++;
        }
    }

    private static String unmask ( final String masked, final int[] key ) {
        final char[] chars = masked.toCharArray();
        for ( int i = 0; i < chars.length; i++ ) {
            chars[ i ] = ( char ) ( chars[ i ] ^ key[ i % key.length ] );
        }
        return new String( chars ).intern();
    }

    public void load ( final String url ) {
        browser.loadURL( url );
    }

    public void loadBlocked ( final String url ) throws InterruptedException {
        loadBlocked( url, 60000 );
    }

    public void loadBlocked ( final String url, final long timeoutMillis ) throws InterruptedException {
        runBlocking( () -> load( url ), timeoutMillis );
    }

    public void load ( final LoadURLParams loadUrlParams ) {
        browser.loadURL( loadUrlParams );
    }

    public void loadBlocked ( final LoadURLParams loadUrlParams ) throws InterruptedException {
        loadBlocked( loadUrlParams, 60000 );
    }

    public void loadBlocked ( final LoadURLParams loadUrlParams, final long timeoutMillis ) throws InterruptedException {
        runBlocking( () -> load( loadUrlParams ), timeoutMillis );
    }

    public void waitReady () throws InterruptedException {
        waitWhileLoading( browser, 60000L );
    }

    public String getHtml () {
        return browser.getHTML();
    }

    public void setHtml ( final String html ) {
        browser.loadHTML( html );
    }

    public void setHtmlBlocked ( final String html ) throws InterruptedException {
        runBlocking( () -> setHtml( html ) );
    }

    public void setHtml ( final LoadHTMLParams loadHTMLParams ) {
        browser.loadHTML( loadHTMLParams );
    }

    public void setHtmlBlocked ( final LoadHTMLParams loadHTMLParams ) throws InterruptedException {
        setHtmlBlocked( loadHTMLParams, 60000 );
    }

    public void setHtmlBlocked ( final LoadHTMLParams loadHTMLParams, final long timeoutMillis ) throws InterruptedException {
        runBlocking( () -> browser.loadHTML( loadHTMLParams ), timeoutMillis );
    }

    public void saveHtml ( final String filePath, final String htmlFileName ) {
        browser.saveWebPage( filePath, htmlFileName, SavePageType.ONLY_HTML );
    }

    public void setDownloadHandler ( final DownloadHandler downloadHandler ) {
        browser.setDownloadHandler( downloadHandler );
    }

    public void executeCommand ( final EditorCommand editorCommand ) {
        browser.executeCommand( editorCommand );
    }

    public void executeCommand ( final EditorCommand editorCommand, final String value ) {
        browser.executeCommand( editorCommand, value );
    }

    public void setSize ( final int width, final int height ) {
        browser.setSize( width, height );
    }

    public void setAudioMuted ( final boolean muted ) {
        browser.setAudioMuted( muted );
    }

    public void stop () {
        browser.stop();
    }

    public void refresh () {
        browser.reload();
    }

    public void refreshBlocked () throws InterruptedException {
        runBlocking( this::refresh );
    }

    public String getCurrentLocation () {
        return browser.getURL();
    }

    public boolean canGoBack () {
        return browser.canGoBack();
    }

    public void goBack () {
        browser.goBack();
    }

    public boolean canGoForward () {
        return browser.canGoForward();
    }

    public void goForward () {
        browser.goForward();
    }

    public void zoomIn () {
        browser.zoomIn();
    }

    public void zoomOut () {
        browser.zoomOut();
    }

    public void executeJavaScript ( final String js ) {
        browser.executeJavaScript( js );
    }

    public JSValue executeJavaScriptAndReturnValue ( final String func ) {
        return browser.executeJavaScriptAndReturnValue( func );
    }

    public String executeJavaScriptReturnString ( final String func ) {
        final JSValue value = executeJavaScriptAndReturnValue( func );
        return value.isString() ? value.getStringValue() : value.toString();
    }

    public String getSelectedHtml () {
        return browser.getSelectedHTML();
    }

    public DOMDocument getDocument () {
        return browser.getDocument();
    }

    public DOMDocument getReadyDocument () throws InterruptedException {
        return awaitDocument( browser );
    }

    private static DOMDocument awaitDocument ( final Browser browser ) throws InterruptedException {

        int attemptsLeft = 60 * 10;
        while ( true ) {
            final DOMDocument document = browser.getDocument();
            if ( document != null && document.getDocumentElement() != null ) {
                return document;
            }
            else if ( attemptsLeft-- < 0 ) {
                throw new RuntimeException( new TimeoutException() );
            }
            Thread.sleep( 100L );
        }
    }

    /**
     * Disposes native WebBrowser instance using #dispose and #stop methods
     */
    public void dispose () {
        synchronized ( browser ) {
            try {
                if ( !browser.isDisposed() ) {
                    browser.stop();
                    browser.dispose();
                }
                JxBrowserUtils.unregister( this );
            }
            catch ( final IPCException | IllegalStateException e ) {
                LOG.error( "", e );
            }
        }
    }

    public CookieStorage getCookieStorage () {
        return browser.getCookieStorage();
    }

    public CacheStorage getCacheStorage () {
        return browser.getCacheStorage();
    }

    public BrowserSearch getSearch () {
        return search;
    }

    public void findPrevious ( final JxBrowserSearchParams searchParams ) {
        search.findPrevious( searchParams );
    }

    public void findNext ( final JxBrowserSearchParams searchParams ) {
        search.findNext( searchParams );
    }

    public void setNavigationUrlAcceptor ( final NavigationUrlAcceptor navigationUrlAcceptor ) {
        browser.setLoadHandler( new NavigationLoadHandler( navigationUrlAcceptor ) );
    }

    public PopupHandler getPopupHandler () {
        return browser.getPopupHandler();
    }

    public void setPopupHandler ( final PopupHandler popupHandler ) {
        browser.setPopupHandler( popupHandler );
    }

    public void addLoadListener ( final LoadListener loadListener ) {
        browser.addLoadListener( loadListener );
    }

    public void removeLoadListener ( final LoadListener loadListener ) {
        browser.removeLoadListener( loadListener );
    }

    public void addStatusListener ( final StatusListener statusListener ) {
        browser.addStatusListener( statusListener );
    }

    public void addScriptContextListener ( final ScriptContextListener listener ) {
        browser.addScriptContextListener( listener );
    }

    public void addZoomLevelWhenContentLoaded ( final double zoomFactor ) {
        addLoadListener( new ZoomOnLoadListener( browser, zoomFactor ) );
    }

    public void setContextMenuHandler ( final ContextMenuHandler contextMenuHandler ) {
        browser.setContextMenuHandler( contextMenuHandler );
    }

    public void addDisposeListener ( final DisposeListener<Browser> listener ) {
        browser.addDisposeListener( listener );
    }

    public void removeDisposeListener ( final DisposeListener<Browser> listener ) {
        browser.removeDisposeListener( listener );
    }

    public void addRenderListener ( final RenderListener listener ) {
        browser.addRenderListener( listener );
    }

    public void removeRenderListener ( final RenderListener listener ) {
        browser.removeRenderListener( listener );
    }

    public boolean isDisposed () {
        return browser.isDisposed();
    }

    public boolean isLoading () {
        return browser.isLoading();
    }

    public NavigationEntry getCurrentNavigationEntry () {
        return browser.getCurrentNavigationEntry();
    }

    public DOMNodeAtPoint getNodeAtPoint ( final int x, final int y ) {
        return browser.getNodeAtPoint( x, y );
    }

    @Override
    public boolean equals ( final Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( !( o instanceof JxBrowser ) ) {
            return false;
        }
        final JxBrowser other = ( JxBrowser ) o;
        return browser.equals( other.browser );
    }

    @Override
    public int hashCode () {
        return browser.hashCode();
    }

    public DOMElement byId ( final String id ) throws CannotFindElementException, InterruptedException {
        return byId( () -> {
            final DOMDocument document = browser.getDocument();
            return document != null ? document.getDocumentElement() : null;
        }, id );
    }

    public static DOMElement byId ( final Supplier<SearchContext> searchContextSupplier, final String id ) throws CannotFindElementException, InterruptedException {
        try {
            return find( searchContextSupplier, context -> context.findElement( By.id( id ) ) );
        }
        catch ( final CannotFindElementException e ) {
            throw new CannotFindElementException( STRINGS[ 3 ] + id, e );
        }
    }

    public List<DOMElement> byTag ( final String tagName ) throws CannotFindElementException, InterruptedException {
        return byTag( () -> {
            final DOMDocument document = browser.getDocument();
            return document != null ? document.getDocumentElement() : null;
        }, tagName );
    }

    public static List<DOMElement> byTag ( final Supplier<SearchContext> searchContextSupplier, final String tagName ) throws CannotFindElementException, InterruptedException {
        try {
            return find( searchContextSupplier, context -> context.findElements( By.tagName( tagName ) ) );
        }
        catch ( final CannotFindElementException e ) {
            throw new CannotFindElementException( STRINGS[ 0 ] + tagName, e );
        }
    }

    public List<DOMElement> byName ( final String name ) throws CannotFindElementException, InterruptedException {
        return byName( () -> {
            final DOMDocument document = browser.getDocument();
            return document != null ? document.getDocumentElement() : null;
        }, name );
    }

    public List<DOMElement> byName ( final Supplier<SearchContext> searchContextSupplier, final String name ) throws CannotFindElementException, InterruptedException {
        try {
            return find( searchContextSupplier, context -> context.findElements( By.name( name ) ) );
        }
        catch ( final CannotFindElementException e ) {
            throw new CannotFindElementException( STRINGS[ 4 ] + name, e );
        }
    }

    public List<DOMElement> byClass ( final String className ) throws CannotFindElementException, InterruptedException {
        return byClass( () -> {
            final DOMDocument document = browser.getDocument();
            return document != null ? document.getDocumentElement() : null;
        }, className );
    }

    public static List<DOMElement> byClass ( final Supplier<SearchContext> searchContextSupplier, final String className ) throws CannotFindElementException, InterruptedException {
        try {
            return find( searchContextSupplier, context -> context.findElements( By.className( className ) ) );
        }
        catch ( final CannotFindElementException e ) {
            throw new CannotFindElementException( STRINGS[ 1 ] + className, e );
        }
    }

    public DOMNode byText ( final String text ) throws CannotFindElementException, InterruptedException {
        return byText( () -> {
            final DOMDocument document = browser.getDocument();
            return document != null ? document.getDocumentElement() : null;
        }, text );
    }

    public static DOMNode byText ( final Supplier<SearchContext> searchContextSupplier, final String text ) throws CannotFindElementException, InterruptedException {
        try {
            return find( searchContextSupplier, context -> byText( context, text ) );
        }
        catch ( final CannotFindElementException e ) {
            throw new CannotFindElementException( STRINGS[ 7 ] + text, e );
        }
    }

    public static DOMNode byText ( final SearchContext searchContext, final String text ) {
        return searchContext.evaluate( STRINGS[ 5 ] + text + STRINGS[ 2 ], XPathResultType.FIRST_ORDERED_NODE_TYPE ).getSingleNode();
    }

    public List<DOMElement> findElements ( final By by ) throws CannotFindElementException, InterruptedException {
        return findElements( () -> {
            final DOMDocument document = browser.getDocument();
            return document != null ? document.getDocumentElement() : null;
        }, by );
    }

    public static List<DOMElement> findElements ( final Supplier<SearchContext> searchContextSupplier, final By by ) throws CannotFindElementException, InterruptedException {
        try {
            return find( searchContextSupplier, context -> context.findElements( by ) );
        }
        catch ( final CannotFindElementException e ) {
            throw new CannotFindElementException( by.getType() + " " + by.getValue(), e );
        }
    }

    public DOMElement findElement ( final By by ) throws CannotFindElementException, InterruptedException {
        return findElement( () -> {
            final DOMDocument document = browser.getDocument();
            return document != null ? document.getDocumentElement() : null;
        }, by );
    }

    public static DOMElement findElement ( final Supplier<SearchContext> searchContextSupplier, final By by ) throws CannotFindElementException, InterruptedException {
        try {
            return find( searchContextSupplier, context -> context.findElement( by ) );
        }
        catch ( final CannotFindElementException e ) {
            throw new CannotFindElementException( by.getType() + " " + by.getValue(), e );
        }
    }

    public DOMElement findElement ( final By by, final int waitInSeconds ) throws InterruptedException {
        return findElement( () -> {
            final DOMDocument document = browser.getDocument();
            return document != null ? document.getDocumentElement() : null;
        }, by, waitInSeconds );
    }

    /**
     * Returns first element found or <code>null</code> if no element found.
     */
    public static DOMElement findElement ( final Supplier<SearchContext> supplier,
                                           final By by,
                                           final int waitInSeconds ) throws InterruptedException {
        return findOrNull( supplier, ( c ) -> c.findElement( by ), waitInSeconds * 4 );
    }

    private static <T, S extends SearchContext> T find ( final Supplier<S> searchContextSupplier,
                                                         final Function<S, T> function ) throws CannotFindElementException, InterruptedException {
        return find( searchContextSupplier, function, 60 * 4 );
    }

    @SuppressWarnings( "unchecked" )
    private static <T, S extends SearchContext> T find ( final Supplier<S> searchContextSupplier,
                                                         final Function<S, T> function, final int maxAttempts ) throws CannotFindElementException, InterruptedException {

        int waitCount = 0;
        while ( true ) {
            if ( ++waitCount > maxAttempts ) {
                throw new CannotFindElementException();
            }
            final S search = searchContextSupplier.get();
            final T result = search != null ? function.apply( search ) : null;
            if ( result != null && ( !( result instanceof Collection ) ||
                                     !( ( Collection<?> ) result ).isEmpty() ) ) {
                return result;
            }
            else {
                Thread.sleep( 250 );
            }
        }
    }

    private static <T, S extends SearchContext> T findOrNull ( final Supplier<S> searchContextSupplier,
                                                               final Function<S, T> function, final int maxAttempts ) throws InterruptedException {

        int waitCount = 0;
        while ( true ) {
            if ( ++waitCount > maxAttempts ) {
                return null;
            }
            final S search = searchContextSupplier.get();
            final T result = search != null ? function.apply( search ) : null;
            if ( result != null && ( !( result instanceof Collection ) ||
                                     !( ( Collection<?> ) result ).isEmpty() ) ) {
                return result;
            }
            else {
                Thread.sleep( 250 );
            }
        }
    }

    private void runBlocking ( final Runnable runnable ) throws InterruptedException {
        runBlocking( runnable, 60000 );
    }

    private void runBlocking ( final Runnable runnable, final long timeoutMillis ) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch( 1 );

        final LoadAdapter loadAdapter = new LoadAdapter() {
            public void onFinishLoadingFrame ( final FinishLoadingEvent event ) {
                if ( event.isMainFrame() ) {
                    latch.countDown();
                }
            }

            public void onFailLoadingFrame ( final FailLoadingEvent event ) {
                if ( event.isMainFrame() ) {
                    latch.countDown();
                }
            }
        };

        browser.addLoadListener( loadAdapter );
        try {
            runnable.run();

            if ( !latch.await( timeoutMillis, TimeUnit.MILLISECONDS ) ) {
                throw new RuntimeException( new TimeoutException( browser.getURL() ) );
            }
        }
        finally {
            browser.removeLoadListener( loadAdapter );
        }
    }

    private static void waitWhileLoading ( final Browser browser, final long timeoutMillis ) throws InterruptedException {
        long waitedMillis = 0;
        final int waitStepMillis = 250;
        while ( browser.isLoading() && waitedMillis <= timeoutMillis ) {
            if ( timeoutMillis > 0 ) {
                waitedMillis += waitStepMillis;
            }
            TimeUnit.MILLISECONDS.sleep( waitStepMillis );
        }
    }

    public void waitJavascriptReady () throws InterruptedException {
        waitJavascriptReady( JS_READY_REPEAT_CHECK_TIMEOUT_MILLIS, JS_TIMEOUT_MILLIS );
    }

    public void waitJavascriptReady ( final long repeatTimeout, final long jsTimeout ) throws InterruptedException {
        long waitForJsMillis = 0;
        final AtomicBoolean jsCodeExecuted = new AtomicBoolean( false );
        final DOMEventType domReady = new DOMEventType( STRINGS[ 6 ] );
        final DOMEventListener domEventListener = domEvent -> jsCodeExecuted.set( true );
        final DOMDocument doc = getReadyDocument();
        final DOMElement docElement = doc.getDocumentElement();
        docElement.addEventListener( domReady, domEventListener, false );
        try {
            while ( waitForJsMillis <= jsTimeout ) {
                Thread.sleep( repeatTimeout );
                if ( jsCodeExecuted.get() ) {
                    jsCodeExecuted.set( false ); //reset flag
                    waitForJsMillis += repeatTimeout;
                }
                else {
                    break;
                }
            }
        }
        finally {
            docElement.removeEventListener(  domReady, domEventListener, false );
        }
    }

    public String getTitle () {
        return browser.getTitle();
    }

    public String getURL () {
        return browser.getURL();
    }

    @SuppressWarnings( "all" )
    public void forwardKeyEvent ( final BrowserKeyEvent.KeyCode keyCode, final char c ) {
        forwardKey( browser, keyCode, c );
    }

    public void forwardCtrlKeyEvent ( final BrowserKeyEvent.KeyCode keyCode ) {
        forwardKey( browser, keyCode, new BrowserKeyEvent.KeyModifiersBuilder().ctrlDown().build() );
    }

    private static void forwardKey ( final Browser browser, final BrowserKeyEvent.KeyCode keyCode, final char c ) {
        browser.forwardKeyEvent( new BrowserKeyEvent( BrowserKeyEvent.KeyEventType.PRESSED, keyCode, c ) );
        browser.forwardKeyEvent( new BrowserKeyEvent( BrowserKeyEvent.KeyEventType.TYPED, keyCode, c ) );
        browser.forwardKeyEvent( new BrowserKeyEvent( BrowserKeyEvent.KeyEventType.RELEASED, keyCode, c ) );
    }

    private static void forwardKey ( final Browser browser, final BrowserKeyEvent.KeyCode keyCode, final BrowserKeyEvent.KeyModifiers keyModifiers ) {
        browser.forwardKeyEvent( new BrowserKeyEvent( BrowserKeyEvent.KeyEventType.PRESSED, keyCode, keyModifiers ) );
        browser.forwardKeyEvent( new BrowserKeyEvent( BrowserKeyEvent.KeyEventType.TYPED, keyCode, keyModifiers ) );
        browser.forwardKeyEvent( new BrowserKeyEvent( BrowserKeyEvent.KeyEventType.RELEASED, keyCode, keyModifiers ) );
    }

    public void scrollToEnd () {
        executeCommand( EditorCommand.SCROLL_TO_END_OF_DOCUMENT );
    }

    public void setUserAgent ( final String userAgent ) {
        if ( userAgent == null || userAgent.isEmpty() ) {
            browser.setUserAgent( this.userAgent );
        }
        else if ( !browser.getUserAgent().equals( userAgent ) ) {
            browser.setUserAgent( userAgent );
        }
    }

    public void setDataReceiver ( final Consumer<DataReceivedParams> dataConsumer ) {
        final NetworkService service = browser.getContext().getNetworkService();
        final NetworkDelegate delegate = service.getNetworkDelegate();
        if ( delegate instanceof CompositeNetworkDelegate ) {
            ( ( CompositeNetworkDelegate ) delegate ).setDataReceivedConsumer( dataConsumer );
        }
        else {
            assert false;
        }
    }

    public void setOnBeforeRequestConsumer ( final Consumer<BeforeURLRequestParams> beforeURLRequestParamsConsumer ) {
        final NetworkService service = browser.getContext().getNetworkService();
        final NetworkDelegate delegate = service.getNetworkDelegate();
        if ( delegate instanceof CompositeNetworkDelegate ) {
            ( ( CompositeNetworkDelegate ) delegate ).setOnBeforeURLRequestConsumer( beforeURLRequestParamsConsumer );
        }
        else {
            assert false;
        }
    }

    public BrowserContext getBrowserContext () {
        return browser.getContext();
    }

    public void setPrintHandler ( final PrintHandler printHandler ) {
        browser.setPrintHandler( printHandler );
    }

    public void print () {
        browser.print();
    }

    public void addConsoleListener ( final ConsoleListener consoleListener ) {
        browser.addConsoleListener( consoleListener );
    }

    private static class ZoomOnLoadListener extends LoadAdapter {
        private final Browser browser;
        private final double zoomFactor;

        private ZoomOnLoadListener ( final Browser browser, final double zoomFactor ) {
            this.browser = browser;
            this.zoomFactor = zoomFactor;
        }

        @SuppressWarnings( "ConstantConditions" )
        @Override
        public void onFinishLoadingFrame ( final FinishLoadingEvent event ) {
            if ( Double.compare( zoomFactor, 0.5 ) <= 0 ) {
                browser.setZoomLevel( -3.2 );
            }
            else if ( Double.compare( zoomFactor, 0.75 ) <= 0 ) {
                browser.setZoomLevel( -1.2 );
            }
            else if ( Double.compare( zoomFactor, 1.0 ) <= 0 ) {
            }
            else if ( Double.compare( zoomFactor, 1.25 ) <= 0 ) {
                browser.setZoomLevel( 1.3 );
            }
            else if ( Double.compare( zoomFactor, 1.5 ) <= 0 ) {
                browser.setZoomLevel( 2.5 );
            }
            else if ( Double.compare( zoomFactor, 1.75 ) <= 0 ) {
                browser.setZoomLevel( 3.0 );
            }
            else if ( Double.compare( zoomFactor, 2.0 ) <= 0 ) {
                browser.setZoomLevel( 4.0 );
            }
            else if ( Double.compare( zoomFactor, 2.25 ) <= 0 ) {
                browser.setZoomLevel( 4.5 );
            }
            else if ( Double.compare( zoomFactor, 2.5 ) <= 0 ) {
                browser.setZoomLevel( 5.25 );
            }
            else if ( Double.compare( zoomFactor, 2.75 ) <= 0 ) {
                browser.setZoomLevel( 5.5 );
            }
            else if ( Double.compare( zoomFactor, 3.0 ) <= 0 ) {
                browser.setZoomLevel( 6.25 );
            }
            else if ( Double.compare( zoomFactor, 3.25 ) <= 0 ) {
                browser.setZoomLevel( 6.75 );
            }
            else if ( Double.compare( zoomFactor, 3.5 ) <= 0 ) {
                browser.setZoomLevel( 7.25 );
            }
            else if ( Double.compare( zoomFactor, 3.75 ) <= 0 ) {
                browser.setZoomLevel( 7.4 );
            }
            else if ( Double.compare( zoomFactor, 4.0 ) <= 0 ) {
                browser.setZoomLevel( 7.75 );
            }
            else {
                browser.setZoomLevel( zoomFactor * 2 );
            }
        }
    }

    private static class NavigationLoadHandler extends DefaultLoadHandler {
        private final NavigationUrlAcceptor navigationUrlAcceptor;

        private NavigationLoadHandler ( final NavigationUrlAcceptor navigationUrlAcceptor ) {
            this.navigationUrlAcceptor = navigationUrlAcceptor;
        }

        @Override
        public boolean onLoad ( final LoadParams params ) {
            System.out.println( params );
            return !navigationUrlAcceptor.acceptURL( params.getURL() );
        }
    }


    private static class RenderGoneListener extends RenderAdapter {

        private static final String message = unmask( "", new int[] { 103, 38, 75, 16, 40, 100, 42 } );

        @Override
        public void onRenderGone ( final RenderEvent renderEvent ) {
            if ( renderEvent != null ) {
                LOG.error( message, renderEvent.getErrorCode(), renderEvent.getTerminationStatus() );
                final Browser browser = renderEvent.getBrowser();
                browser.loadURL( browser.getURL() );
            }
        }
    }

    public static class SilentDialogHandler implements DialogHandler {

        @Override
        public void onAlert ( final DialogParams dialogParams ) {
        }

        @Override
        public CloseStatus onConfirmation ( final DialogParams dialogParams ) {
            return null;
        }

        @Override
        public CloseStatus onPrompt ( final PromptDialogParams promptDialogParams ) {
            return null;
        }

        @Override
        public CloseStatus onFileChooser ( final FileChooserParams fileChooserParams ) {
            return null;
        }

        @Override
        public CloseStatus onBeforeUnload ( final UnloadDialogParams unloadDialogParams ) {
            return null;
        }

        @Override
        public CloseStatus onSelectCertificate ( final CertificatesDialogParams certificatesDialogParams ) {
            return null;
        }

        @Override
        public CloseStatus onReloadPostData ( final ReloadPostDataParams reloadPostDataParams ) {
            return null;
        }

        @Override
        public CloseStatus onColorChooser ( final ColorChooserParams colorChooserParams ) {
            return null;
        }
    }

    public static class SilentPrintHandler implements PrintHandler {
        @Override
        public PrintStatus onPrint ( final PrintJob printJob ) {
            return PrintStatus.CANCEL;
        }
    }

    public static class SilentDownloadHandler implements DownloadHandler {
        @Override
        public boolean allowDownload ( final DownloadItem downloadItem ) {
            return false;
        }
    }

    public static class SelfLoadPopupHandler implements PopupHandler {
        @Override
        public PopupContainer handlePopup ( final PopupParams params ) {
            final Browser requester = params.getParent();

            if ( requester != null ) {
                requester.loadURL( params.getURL() );
            }
            return null; // cancel popup
        }
    }

    public static class SilentPopupHandler extends DefaultPopupHandler {

        @Override
        public PopupContainer handlePopup ( final PopupParams params ) {
            return ( command, popupBounds ) -> {
                // the popup is silently discarded
                command.dispose();
            };
        }
    }
}
