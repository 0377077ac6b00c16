import java.io.File;
import java.nio.file.Files;

import jxbrowser.impl.JxBrowser;
import jxbrowser.impl.JxBrowserUtils;
import jxbrowser.util.ProxyConfig;

/**
 * Loads the HTML file or URL given as the argument and prints its title, its number of links and a script's value.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        final String target = args.length > 0 ? args[0] : "example/page.html";
        final String url = new File(target).isFile() ? new File(target).toURI().toString() : target;

        JxBrowserUtils.initialize(Files.createTempDirectory("jxbrowser").toFile(), new ProxyConfig(), false);
        final JxBrowser browser = JxBrowserUtils.createBrowser();
        try {
            browser.loadBlocked(url);
            System.out.println("Title: " + browser.getTitle());
            System.out.println("Links: " + browser.byTag("a").size());
            System.out.println("Script: " + browser.executeJavaScriptReturnString("'6 * 7 = ' + 6 * 7"));
        } finally {
            browser.dispose();
            JxBrowserUtils.shutDown();
        }
    }
}
