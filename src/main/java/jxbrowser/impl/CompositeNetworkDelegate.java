/*
 * Wraps one NetworkDelegate and forwards every callback to it unchanged, so the browser sees the
 * wrapped delegate's behaviour. Two callbacks, before-URL-request and data-received, can also feed
 * an optional Consumer set after construction; each consumer runs after the wrapped delegate has
 * handled the same params object, so it sees any changes the delegate made. The three boolean
 * callbacks return only the wrapped delegate's answer.
 */
package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.AuthRequiredParams;
import com.teamdev.jxbrowser.chromium.BeforeRedirectParams;
import com.teamdev.jxbrowser.chromium.BeforeSendHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeSendProxyHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeURLRequestParams;
import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.DataReceivedParams;
import com.teamdev.jxbrowser.chromium.HeadersReceivedParams;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;
import com.teamdev.jxbrowser.chromium.PACScriptErrorParams;
import com.teamdev.jxbrowser.chromium.RequestCompletedParams;
import com.teamdev.jxbrowser.chromium.RequestParams;
import com.teamdev.jxbrowser.chromium.ResponseStartedParams;
import com.teamdev.jxbrowser.chromium.SendHeadersParams;

import java.util.List;
import java.util.function.Consumer;

public class CompositeNetworkDelegate implements NetworkDelegate {

    /**
     * Receives every callback first; set once in the constructor and never replaced.
     */
    private NetworkDelegate delegate;

    /**
     * Optional; while null, data-received events reach only the wrapped delegate.
     */
    private Consumer<DataReceivedParams> dataReceivedConsumer;

    /**
     * Optional; while null, before-URL-request events reach only the wrapped delegate.
     */
    private Consumer<BeforeURLRequestParams> beforeURLRequestConsumer;

    public CompositeNetworkDelegate(NetworkDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onBeforeURLRequest(BeforeURLRequestParams beforeURLRequestParams) {
        // The delegate runs before the consumer, so the consumer observes the request as the
        // delegate left it; if the delegate throws, the consumer is not called.
        delegate.onBeforeURLRequest(beforeURLRequestParams);
        if (beforeURLRequestConsumer != null) {
            beforeURLRequestConsumer.accept(beforeURLRequestParams);
        }
    }

    @Override
    public void onBeforeRedirect(BeforeRedirectParams beforeRedirectParams) {
        delegate.onBeforeRedirect(beforeRedirectParams);
    }

    @Override
    public void onBeforeSendHeaders(BeforeSendHeadersParams beforeSendHeadersParams) {
        delegate.onBeforeSendHeaders(beforeSendHeadersParams);
    }

    @Override
    public void onSendHeaders(SendHeadersParams sendHeadersParams) {
        delegate.onSendHeaders(sendHeadersParams);
    }

    @Override
    public void onHeadersReceived(HeadersReceivedParams headersReceivedParams) {
        delegate.onHeadersReceived(headersReceivedParams);
    }

    @Override
    public void onResponseStarted(ResponseStartedParams responseStartedParams) {
        delegate.onResponseStarted(responseStartedParams);
    }

    @Override
    public void onDataReceived(DataReceivedParams dataReceivedParams) {
        delegate.onDataReceived(dataReceivedParams);
        // The field is read at call time, so a consumer set or cleared mid-request takes effect on
        // the next chunk of data.
        if (dataReceivedConsumer != null) {
            dataReceivedConsumer.accept(dataReceivedParams);
        }
    }

    @Override
    public void onCompleted(RequestCompletedParams requestCompletedParams) {
        delegate.onCompleted(requestCompletedParams);
    }

    @Override
    public void onDestroyed(RequestParams requestParams) {
        delegate.onDestroyed(requestParams);
    }

    @Override
    public boolean onAuthRequired(AuthRequiredParams authRequiredParams) {
        // Whether authentication is handled is decided by the wrapped delegate alone; no consumer
        // is involved.
        return delegate.onAuthRequired(authRequiredParams);
    }

    @Override
    public boolean onCanSetCookies(String url, List<Cookie> cookies) {
        return delegate.onCanSetCookies(url, cookies);
    }

    @Override
    public boolean onCanGetCookies(String url, List<Cookie> cookies) {
        return delegate.onCanGetCookies(url, cookies);
    }

    @Override
    public void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams beforeSendProxyHeadersParams) {
        delegate.onBeforeSendProxyHeaders(beforeSendProxyHeadersParams);
    }

    @Override
    public void onPACScriptError(PACScriptErrorParams pacScriptErrorParams) {
        delegate.onPACScriptError(pacScriptErrorParams);
    }

    /**
     * Passing null turns the extra data-received handling off again.
     */
    public void setDataReceivedConsumer(Consumer<DataReceivedParams> dataReceivedConsumer) {
        this.dataReceivedConsumer = dataReceivedConsumer;
    }

    /**
     * Replaces any earlier consumer; passing null turns it off.
     */
    public void setOnBeforeURLRequestConsumer(Consumer<BeforeURLRequestParams> beforeURLRequestConsumer) {
        this.beforeURLRequestConsumer = beforeURLRequestConsumer;
    }
}
