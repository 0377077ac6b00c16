package jxbrowser.api;

import jxbrowser.impl.JxBrowser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface BrowserAction {

    Logger LOG = LoggerFactory.getLogger(BrowserAction.class);

    /**
     * Encapsulates the logic that should be executed via {@code JxBrowser}
     * instance.
     *
     * @param jxb the {@code JxBrowser} object via which the action should be
     *            executed
     */
    void execute(JxBrowser jxb);

    default void safeExecute(JxBrowser jxb) {
        try {
            execute(jxb);
        } catch (IllegalStateException e) {
            LOG.error(e.getMessage(), e);
        }
    }
}
