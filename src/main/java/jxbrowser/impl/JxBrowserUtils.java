/*
 * Manages embedded Chromium browsers from one-time startup to shutdown. A single initialize call
 * sets process-wide Chromium switches, system properties and the proxy setting, then starts the
 * browser core. createBrowser builds a Browser on a BrowserContext shared per JxBrowserId, either
 * on the caller's thread or on a background CreationThread that reports to a callback. CONTEXTS is
 * both the context cache and the lock that orders initialization, proxy updates and creation.
 * BROWSERS, under its own lock, tracks wrapped browsers so shutDown can dispose them. Message,
 * switch and property text comes from a string table decoded once when the class loads.
 */
package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.AuthRequiredParams;
import com.teamdev.jxbrowser.chromium.BeforeRedirectParams;
import com.teamdev.jxbrowser.chromium.BeforeSendHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeSendProxyHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeURLRequestParams;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.BrowserCore;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.CustomProxyConfig;
import com.teamdev.jxbrowser.chromium.DataReceivedParams;
import com.teamdev.jxbrowser.chromium.DirectProxyConfig;
import com.teamdev.jxbrowser.chromium.HeadersReceivedParams;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;
import com.teamdev.jxbrowser.chromium.PACScriptErrorParams;
import com.teamdev.jxbrowser.chromium.RequestCompletedParams;
import com.teamdev.jxbrowser.chromium.RequestParams;
import com.teamdev.jxbrowser.chromium.ResponseStartedParams;
import com.teamdev.jxbrowser.chromium.SendHeadersParams;
import com.teamdev.jxbrowser.chromium.WebRTCIPHandlingPolicy;
import com.teamdev.jxbrowser.chromium.internal.ChromiumBuild;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jxbrowser.util.JxBrowserConfiguration;
import jxbrowser.util.JxBrowserNotInitializedException;
import jxbrowser.util.ProxyConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JxBrowserUtils {

    /**
     * Decoded text constants filled by the static initializer below. Code elsewhere refers to
     * entries only by index, so reordering the packed data would change every message, switch and
     * property name that uses this table.
     */
    private static final String[] strings;

    static {
        // Holds at most 32 entries. If the blocks decode to more, the store below throws during
        // class loading and the class becomes unusable.
        final String[] decoded = new String[32];
        int count = 0;

        // Two packed blocks of length-prefixed entries; the first entry length of each block is given here.
        final String[] blocks = {"H]+z3\001\021\011\025bz0\003^\003\034 |$\011\035\002]?a/\024\026\006\004&|.\016H]!|m\006\032\027\003;>2\025\035\011\006\030=|-\011\006\010]\013\004\022 f4Z\021\011\021!x\026\017\010-a/\027\000\000\002ap(\022\034\010\031:~n\004\032\027!1\030*3%\016\024\014\036*3)\023S\004\034=v!\004\012E\031!z4\011\022\011\0315v$\033&\037:\177$@\035\012\004ow)\023\003\012\003*3!@\021\027\0378`%\022\013\004\022 f4Z\021\011\021!x\0361\030*3\042\022\034\022\003*a`\027\022\026P!|4@\001\000\027&`4\005\001\000\024\016H]+z3\001\021\011\025b`9\016\020\032\017\010-a/\027\000\000\002ap(\022\034\010\031:~n\014\034\002\026&\177%\032H]+z3\001\021\011\025bp/\015\003\012\036*}4M\006\025\024.g%\023&\030=|-\011\006\010P)|,\004\026\027Joh=\026H]+z3\001\021\011\025bw%\006\022\020\034;>!\020\003\026\032H]*}!\002\037\000](c5M\001\004\003;v2\011\011\004\004&|.!1\030*3\042\022\034\022\003*a`\011\000E\021#a%\001\027\034P=v'\011\000\021\025=v$\007^\003 p+\023N",
                "H]+z3\001\021\011\025bq!\003\030\002\002 f.\004^\013\025;d/\022\030\014\036(\013Y]#|/\020\021\004\023$-\007^\030;g0\023N H]+z3\001\021\011\025ba%\016\027\000\002*am\002\022\006\033(a/\025\035\001\031!t\034'\002 d3\005\001E\023 }4\005\013\021P+r4\001S\001\031=)`\033\016\023\004\000?\177%N\022\022\004aF\011%\037\000\035*}4\014H]\042f4\005^\004\005+z/\005\015\004;c}\023H]+z3\001\021\011\025bg2\001\035\026\034.g%\005^\026;c}\030H]+z3\001\021\011\025bc/\020\006\025]-\177/\003\030\014\036(\004\021\002:v\022H]+z3\001\021\011\025bq2\005\022\016\000.w\032H]!|m\004\026\003\021:\1774M\021\027\0378`%\022^\006\030*p+\032$\034#3\042\022\034\022\003*a3@\022\027\025o`(\025\007E\024 d."};
        // The length of each block's first entry is given here rather than by a prefix char inside
        // the block.
        final char[] firstLengths = {'!', '\u001f'};

        // Blocks are decoded in order, so the second block's entries continue numbering after the
        // first block's last entry.
        for (int block = 0; block < blocks.length; block++) {
            final String packed = blocks[block];
            char entryLength = firstLengths[block];
            int position = 0;
            while (true) {
                // Takes the next entryLength chars as one encoded entry. A length running past the
                // block end throws StringIndexOutOfBoundsException.
                final char[] chars = packed.substring(position, position + entryLength).toCharArray();
                int index = 0;
                // The do-while touches chars[0] before testing, so every entry must be at least
                // one char long.
                do {
                    // Each char is XORed with a key value picked by its position modulo 7, so one
                    // seven-value key repeats along the entry; for example, positions 0, 7 and 14
                    // all use the first key value.
                    chars[index] = (char) (chars[index] ^ (index % 7 == 0 ? 'e'
                            : (index % 7 == 1 ? 'p'
                            : (index % 7 == 2 ? 'O'
                            : (index % 7 == 3 ? 19
                            : (index % 7 == 4 ? '@'
                            : (index % 7 == 5 ? '`' : 's')))))));
                    index++;
                } while (index < chars.length);
                // Interning makes each decoded entry the same instance as any equal string
                // literal.
                decoded[count++] = new String(chars).intern();

                position += entryLength;
                // The block ends exactly when position reaches its length. Otherwise the char at
                // position is the next entry's length, giving the layout entry, length, entry,
                // length, entry.
                if (position >= packed.length()) {
                    break;
                }
                entryLength = packed.charAt(position);
                // Skips the length char so the next substring starts at the entry's first encoded
                // char.
                position++;
            }
        }

        strings = decoded;
    }

    private static final Logger LOG = LoggerFactory.getLogger(JxBrowserUtils.class);
    /**
     * JxBrowser wrappers added by register and removed by unregister; every access synchronizes on
     * the set itself.
     */
    private static final Set<JxBrowser> BROWSERS = new HashSet<>();
    /**
     * One BrowserContext per distinct JxBrowserId, reused whenever a later creation supplies an
     * equal id. Its monitor also guards initialized and proxyConfig.
     */
    private static final Map<JxBrowserId, BrowserContext> CONTEXTS = new HashMap<>();
    /**
     * Current proxy setting. New contexts read it, and updateProxyConfiguration compares against
     * it; it is written only under the CONTEXTS lock.
     */
    private static ProxyConfig proxyConfig;
    /**
     * Set once by initialize. create refuses to build browsers until it is true, and a second
     * initialize returns early once it is.
     */
    private static boolean initialized = false;
    /**
     * When true, shutDown handles only the first browser reported by IPC.
     */
    public static boolean stopAfterFirst;

    /**
     * Returns at once. The callback runs later on a new CreationThread, not on the caller's
     * thread.
     */
    public static void createBrowser(final JxBrowserCreationCallback callback) {
        createBrowser(strings[7], JxBrowserConfiguration.createDefault(), callback);
    }

    public static void createBrowser(final String url,
                                     final JxBrowserConfiguration configuration,
                                     final JxBrowserCreationCallback callback) {
        new CreationThread(url, configuration, callback).start();
    }

    /**
     * Blocks the caller until the browser exists.
     */
    public static JxBrowser createBrowser() {
        return createBrowser(strings[3], JxBrowserConfiguration.createDefault());
    }

    public static JxBrowser createBrowser(final JxBrowserConfiguration configuration) {
        return createBrowser(strings[7], configuration);
    }

    /**
     * Wraps any Throwable from create, including JxBrowserNotInitializedException, in an unchecked
     * RuntimeException, so callers need no throws clause.
     */
    public static JxBrowser createBrowser(final String url, final JxBrowserConfiguration configuration) {
        try {
            return CreationThread.create(url, configuration);
        } catch (final Throwable ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The assertion fires only with assertions enabled. It flags registering the same browser
     * twice.
     */
    static void register(final JxBrowser browser) {
        synchronized (BROWSERS) {
            final boolean set = BROWSERS.add(browser);

            assert set : strings[15];
        }
    }

    /**
     * The assertion flags removing a browser that was never registered or was already removed.
     */
    static void unregister(final JxBrowser browser) {
        synchronized (BROWSERS) {
            final boolean remove = BROWSERS.remove(browser);

            assert remove : strings[8];
        }
    }

    /**
     * Disposes tracked wrappers first, then stops and disposes browsers IPC still reports.
     * Iterating a copy keeps the loop valid if disposing removes a browser from BROWSERS through
     * unregister on the same thread.
     */
    public static void shutDown() {
        synchronized (BROWSERS) {
            new HashSet<>(BROWSERS).stream()
                    .filter(Objects::nonNull)
                    .forEach(JxBrowser::dispose);
            for (final Browser browser : IPC.getBrowsers()) {
                // A failure on one browser is logged and does not end the loop; only
                // stopAfterFirst does.
                try {
                    browser.stop();
                    browser.dispose();
                } catch (final Throwable ex) {
                    LOG.error(strings[6], ex);
                }
                if (stopAfterFirst) break;
            }
            LOG.info(strings[31]);
        }
    }

    /**
     * Must run before any synchronous or asynchronous creation, or create throws
     * JxBrowserNotInitializedException. Repeat calls log a warning with a stack trace and change
     * nothing, including the stored proxy setting.
     */
    public static void initialize(final File chromiumDir, final ProxyConfig proxyConfig, final boolean gpuFlags) {
        synchronized (CONTEXTS) {
            if (JxBrowserUtils.initialized) {
                LOG.warn(strings[5]);
                Thread.dumpStack();
                return;
            }
            JxBrowserUtils.proxyConfig = proxyConfig;

            // The base list has twelve switches. With gpuFlags, one more is appended, giving
            // thirteen.
            String[] switches = {
                    strings[29],
                    strings[9],
                    strings[13],
                    strings[11],
                    strings[23],
                    strings[17],
                    strings[20],
                    strings[0],
                    strings[27],
                    strings[25],
                    strings[30],
                    strings[1]
            };
            if (gpuFlags) {
                // copyOf grows the array by one with a trailing null, which the next line fills.
                switches = Arrays.copyOf(switches, switches.length + 1);
                switches[switches.length - 1] = strings[14];
            }
            // Switches are set before BrowserCore.initialize below, so they are in place when the
            // core starts.
            BrowserPreferences.setChromiumSwitches(switches);

            // Joins the absolute chromiumDir, a separator, a fixed prefix and the Chromium build
            // version, giving each build its own directory.
            final String chromeTempDir = chromiumDir.getAbsolutePath() + File.separator + strings[2] + ChromiumBuild.version();

            // These properties are also set before BrowserCore.initialize, so they exist when the
            // core starts.
            System.setProperty(strings[4], chromeTempDir);
            System.setProperty(strings[10], "");
            if (Environment.isMac()) {
                System.setProperty(strings[22], strings[28]);
            }

            BrowserContextFileSystemController.deleteOldDirectories();
            BrowserCore.initialize();

            // Set only after every step above succeeds. If any step throws, the flag stays false
            // and a later call can try again.
            JxBrowserUtils.initialized = true;
            LOG.info(strings[12], chromeTempDir);
        }
    }

    /**
     * Acts only when the new value differs from the stored one, or when nothing is stored yet.
     * Cached contexts are updated in place; contexts created later read the stored field.
     */
    public static void updateProxyConfiguration(final ProxyConfig proxyConfig) {
        synchronized (CONTEXTS) {
            if (JxBrowserUtils.proxyConfig == null || !JxBrowserUtils.proxyConfig.equals(proxyConfig)) {
                JxBrowserUtils.proxyConfig = proxyConfig;
                CONTEXTS.forEach((jxBrowserId, context) -> applyProxy(context, proxyConfig));
            }
        }
    }

    /**
     * Changes the proxy of a context that already exists. The overload taking BrowserContextParams
     * sets it before the context is built.
     */
    private static void applyProxy(final BrowserContext context, final ProxyConfig proxyConfig) {
        if (proxyConfig.isUseProxy()) {
            context.getProxyService().setProxyConfig(customProxyConfig(proxyConfig));
            return;
        }
        context.getProxyService().setProxyConfig(new DirectProxyConfig());
    }

    /**
     * Runs inside computeIfAbsent under the CONTEXTS lock, only the first time an id is seen. The
     * network delegate is attached after construction because it goes through the context's
     * network service.
     */
    private static BrowserContext createContext(final JxBrowserId browserId) {
        final String browserDirPath = BrowserContextFileSystemController.resolveDataDir(browserId);
        LOG.info(strings[21], browserDirPath);
        final BrowserContextParams browserContextParams = new BrowserContextParams(browserDirPath);
        applyLanguage(browserContextParams, browserId.getBrowserConfiguration());
        applyProxy(browserContextParams, proxyConfig);
        final BrowserContext browserContext = new BrowserContext(browserContextParams);
        applyNetworkDelegate(browserContext, browserId.getBrowserConfiguration(), proxyConfig);
        return browserContext;
    }

    private static void applyLanguage(final BrowserContextParams browserContextParams,
                                      final JxBrowserConfiguration browserConfiguration) {
        final String acceptedLanguage = browserConfiguration.getAcceptedLanguage();
        // A null, empty or whitespace-only language is skipped, leaving the library default.
        if (acceptedLanguage != null && acceptedLanguage.trim().length() > 0) {
            browserContextParams.setAcceptLanguage(acceptedLanguage);
        }
    }

    private static void applyProxy(final BrowserContextParams params, final ProxyConfig proxy) {
        if (proxy.isUseProxy()) {
            params.setProxyConfig(customProxyConfig(proxy));
            return;
        }
        params.setProxyConfig(new DirectProxyConfig());
    }

    private static CustomProxyConfig customProxyConfig(final ProxyConfig proxy) {
        // The fixed table entry is passed to CustomProxyConfig as its second argument, after the
        // rules.
        return new CustomProxyConfig(proxyRules(proxy.getProxyHost(), proxy.getProxyPort()), strings[18]);
    }

    /**
     * Places the same host:port after each of four fixed prefixes. For example, host "proxy" and
     * port 8080 put "proxy:8080" in all four slots.
     */
    private static String proxyRules(final String host, final int port) {
        final String address = host + ":" + port;
        return strings[24] + address
                + strings[19] + address
                + strings[26] + address
                + strings[16] + address;
    }

    private static void applyNetworkDelegate(final BrowserContext browserContext,
                                             final JxBrowserConfiguration browserConfiguration,
                                             final ProxyConfig proxyConfig) {
        // An authentication handler is installed only when proxy or site credentials are
        // configured. Otherwise a no-op delegate is set.
        if (proxyConfig.isUseProxyAuth() || browserConfiguration.isUseAuth()) {
            browserContext.getNetworkService().setNetworkDelegate(new CompositeNetworkDelegate(new SilentNetworkDelegate() {
                @Override
                public boolean onAuthRequired(final AuthRequiredParams params) {
                    if (params.isProxy()) {
                        if (proxyConfig.isUseProxyAuth()) {
                            params.setUsername(proxyConfig.getUserName());
                            params.setPassword(proxyConfig.getPassword());
                            return false;
                        } else {
                            return true;
                        }
                    }
                    if (browserConfiguration.isUseAuth()) {
                        params.setUsername(browserConfiguration.getLogin());
                        params.setPassword(browserConfiguration.getPassword());
                        return false;
                    }
                    return true;
                }
            }));
            return;
        }
        browserContext.getNetworkService().setNetworkDelegate(new CompositeNetworkDelegate(new SilentNetworkDelegate()));
    }

    /**
     * Carries one asynchronous request. Its static create also serves the synchronous
     * createBrowser path.
     */
    private static class CreationThread extends Thread {

        /**
         * A log message decoded once with its own seven-value XOR key, using the same
         * position-modulo-7 scheme as the outer table.
         */
        private static final String infoMessage;

        static {
            final char[] chars = "$I~bGx@\020\035kxV1m\037Op}ZdCWMm\177Pt]\004".toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (index % 7 == 0 ? 'w'
                        : (index % 7 == 1 ? '='
                        : (index % 7 == 2 ? 31
                        : (index % 7 == 3 ? 16
                        : (index % 7 == 4 ? 51
                        : (index % 7 == 5 ? 17 : '.')))))));
                index++;
            } while (index < chars.length);
            infoMessage = new String(chars).intern();
        }

        private final String url;
        private final JxBrowserConfiguration configuration;
        private final JxBrowserCreationCallback callback;

        CreationThread(final String url,
                       final JxBrowserConfiguration configuration,
                       final JxBrowserCreationCallback callback) {
            this.url = url;
            this.configuration = configuration;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // A Throwable from create or from browserCreated itself goes to
                // browserCreationFailed. So if browserCreated throws, the callback receives both
                // calls.
                callback.browserCreated(create(url, configuration));
            } catch (final Throwable ex) {
                LOG.error("", ex);
                try {
                    callback.browserCreationFailed(ex);
                } catch (final Exception ex2) {
                    LOG.error("", ex2);
                }
            }
        }

        /**
         * The whole body holds the CONTEXTS lock, so creations run one at a time and cannot
         * interleave with initialize or proxy updates. The IPC process is started lazily the first
         * time it is found not running.
         */
        private static JxBrowser create(final String url, final JxBrowserConfiguration configuration) throws Throwable {
            synchronized (CONTEXTS) {
                if (!JxBrowserUtils.initialized) {
                    throw new JxBrowserNotInitializedException();
                }
                if (!IPC.getDefault().getProcess().isStarted()) {
                    LOG.info(infoMessage);
                    IPC.getDefault().start();
                }
                // Equal ids share one context, and only the first of them builds it. Each call
                // still creates its own Browser on that context.
                final BrowserContext browserContext = CONTEXTS.computeIfAbsent(new JxBrowserId(url, configuration), JxBrowserUtils::createContext);
                final Browser browser = new Browser(BrowserType.LIGHTWEIGHT, browserContext);
                browser.setPreferences(defaultPreferences());
                return new JxBrowser(browser);
            }
        }

        /**
         * A fresh preferences object is built for each browser, so no two browsers share one
         * instance.
         */
        private static BrowserPreferences defaultPreferences() {
            final BrowserPreferences preferences = new BrowserPreferences();

            preferences.setWebRTCIPHandlingPolicy(WebRTCIPHandlingPolicy.DEFAULT);

            preferences.setJavaScriptEnabled(true);

            preferences.setLoadsImagesAutomatically(true);
            preferences.setImagesEnabled(true);
            preferences.setPluginsEnabled(true);

            preferences.setLocalStorageEnabled(true);

            preferences.setDatabasesEnabled(true);
            preferences.setApplicationCacheEnabled(true);
            return preferences;
        }
    }

    /**
     * A pass-through NetworkDelegate: every event callback does nothing, authentication returns
     * false and cookie reads and writes are allowed. The anonymous subclass in
     * applyNetworkDelegate overrides only onAuthRequired.
     */
    public static class SilentNetworkDelegate implements NetworkDelegate {
        public void onBeforeURLRequest(final BeforeURLRequestParams beforeURLRequestParams) {
        }

        public void onBeforeRedirect(final BeforeRedirectParams beforeRedirectParams) {
        }

        public void onBeforeSendHeaders(final BeforeSendHeadersParams beforeSendHeadersParams) {
        }

        public void onSendHeaders(final SendHeadersParams sendHeadersParams) {
        }

        public void onHeadersReceived(final HeadersReceivedParams headersReceivedParams) {
        }

        public void onResponseStarted(final ResponseStartedParams responseStartedParams) {
        }

        public void onDataReceived(final DataReceivedParams dataReceivedParams) {
        }

        public void onCompleted(final RequestCompletedParams requestCompletedParams) {
        }

        public void onDestroyed(final RequestParams requestParams) {
        }

        @Override
        public boolean onAuthRequired(final AuthRequiredParams authRequiredParams) {
            // Returning false without setting credentials is the value used for every challenge
            // when no authentication is configured.
            return false;
        }

        public boolean onCanSetCookies(final String url, final List<Cookie> cookies) {
            // Returning true allows every cookie write for any url.
            return true;
        }

        public boolean onCanGetCookies(final String url, final List<Cookie> cookies) {
            // Returning true allows every cookie read for any url.
            return true;
        }

        public void onBeforeSendProxyHeaders(final BeforeSendProxyHeadersParams beforeSendProxyHeadersParams) {
        }

        public void onPACScriptError(final PACScriptErrorParams pacScriptErrorParams) {
        }
    }

}
