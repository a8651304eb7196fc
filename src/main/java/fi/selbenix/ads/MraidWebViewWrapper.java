/*
 * Every message from the page's JS interface is reposted to the main thread before dispatch.
 * Processor answers come back through onCallback, are also posted to the main thread and run as
 * JavaScript. The inner WebViewClient forwards each web view callback to the listener, tracking
 * mLoadFailed from page start to page finish. The listener may be absent at any time, so every
 * forward checks it. dispose clears the listener and the queued posts before disposing the web
 * view.
 */
package fi.selbenix.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import fi.selbenix.ads.interfaces.MraidAppEvent;
import fi.selbenix.common.KeyValueStore;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.webview.WebViewWrapper;

/**
 * A web view for ads and the app's own HTML pages. Page scripts post messages through the
 * "RichieAndroidJSI" interface, named by the function they call: "mraid." and "richie." messages
 * go to the MRAID event processor (with the global parameter store, native requests run on the
 * given queue and the analytics of the current AdManager), any other reaches the listener as an
 * event. The listener hears the page's loading and chrome callbacks and decides each link.
 */
public class MraidWebViewWrapper implements RichieMraidEventProcessor.CallbackHandler, RichieMraidEventProcessor.AppEvents {

    public interface Listener {
        /** True lets the web view load the URL itself, without asking the client. */
        boolean skipOverrideUrlLoading(View view, String url);

        /**
         * Returning null lets the web view fetch the resource itself; without a listener that is
         * always what happens.
         */
        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

        /** True when the client handled the URL; otherwise it reaches onLinkClicked. */
        boolean contentInterceptedByClient(String url);

        void onWebViewLoadFailed(int errorCode, String description, String failingUrl);

        /**
         * success is false when an error was reported since the last page start.
         */
        void onWebViewLoaded(boolean success);

        /**
         * event is the function name the page script called, and payload is the message text.
         */
        void onEventReceived(String event, String payload);

        void onMraidAppEvent(MraidAppEvent event);

        void onLinkClicked(String url);

        /**
         * True when the listener takes over the chooser; without a listener the wrapper answers
         * false.
         */
        boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params);

        void onShowCustomView(WebView view, View customView, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView(WebView view);

        void onProgressChanged(WebView view, int newProgress);

        void onConsoleMessage(String message);

        void onPageCommitVisible(WebView view, String url);
    }

    private final Context mContext;
    private final WebViewWrapper mWrapper;
    private final RichieMraidEventProcessor mEventProcessor;
    /**
     * Bound to the main looper so that JS interface messages and native request answers run on the
     * main thread. dispose drops whatever it still holds.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    /**
     * Set by onReceivedError, cleared at each page start and read when the page finishes.
     */
    private boolean mLoadFailed;

    public MraidWebViewWrapper(Context context, KeyValueStore globalParametersStore, IUrlDownloadQueue nativeRequestQueue) {
        // Same wrapper with nested scrolling turned off.
        this(context, globalParametersStore, nativeRequestQueue, false);
    }

    public MraidWebViewWrapper(Context context, KeyValueStore globalParametersStore, IUrlDownloadQueue nativeRequestQueue, boolean nestedScrolling) {
        mContext = context;
        mWrapper = new WebViewWrapper(context, null, nestedScrolling);
        // If no AdManager instance is returned, the processor gets a null analytics logger. This
        // is decided once, at construction.
        AdManager adManager = AdManager.getInstance();
        mEventProcessor = new RichieMraidEventProcessor(
                adManager != null ? adManager.analyticsLogger() : null,
                globalParametersStore,
                new MraidNativeRequest(nativeRequestQueue));
        mEventProcessor.setCallbackHandler(this);
        mEventProcessor.setAppEvents(this);
        mEventProcessor.setToastPresenter(new RichieMraidEventProcessor.ToastPresenter(context));
        // The interceptor reads mListener when called, so it follows later setListener calls and
        // answers false once the listener is cleared.
        mEventProcessor.setUrlInterceptor(url -> mListener != null && mListener.contentInterceptedByClient(url));
        // The interface hands message, id and signature in that order. The post reorders them for
        // onMessage and moves the handling to the main thread.
        mWrapper.configureJavascriptInterface((message, messageId, signature) -> mMainHandler.post(() -> onMessage(signature, message, messageId)));
        // WebViewClient here is the inner class below, not the android.webkit one.
        mWrapper.configureWebViewClients(new WebViewClient());
    }

    public WebView getWebView() {
        return mWrapper.getView();
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void evaluateJavascript(String js) {
        mWrapper.evaluateJavascript(js, null);
    }

    /** Stops loading and every callback; the listener is let go. */
    public void dispose() {
        mListener = null;
        // Dropping queued posts keeps messages and callbacks already received from running after
        // the wrapper is disposed.
        mMainHandler.removeCallbacksAndMessages(null);
        mWrapper.dispose();
    }

    private void onMessage(String signature, String message, String messageId) {
        if (signature == null) {
            return;
        }
        // A signature starting with "mraid." or "richie." goes to the processor even when no
        // listener is set. Any other signature is dropped without a listener.
        if (signature.startsWith("mraid.") || signature.startsWith("richie.")) {
            mEventProcessor.handleEventMessage(signature, message, messageId, null, mContext);
        } else if (mListener != null) {
            mListener.onEventReceived(signature, message);
        }
    }

    // RichieMraidEventProcessor.CallbackHandler: native request answers come from any thread.
    @Override
    public void onCallback(String js) {
        // Posted even when already on the main thread, so the script runs after the current
        // message is handled.
        mMainHandler.post(() -> evaluateJavascript(js));
    }

    @Override
    public void onMraidAppEvent(MraidAppEvent mraidAppEvent) {
        if (mListener != null) {
            mListener.onMraidAppEvent(mraidAppEvent);
        }
    }

    /**
     * Forwards each callback to the listener as it is at that moment, checking it every time since
     * dispose or setListener can change it between callbacks.
     */
    private final class WebViewClient implements WebViewWrapper.WebViewClient {
        @Override
        public void onConsoleMessage(View view, String message) {
            if (mListener != null) mListener.onConsoleMessage(message);
        }

        @Override
        public void onHideCustomView(WebView view) {
            if (mListener != null) mListener.onHideCustomView(view);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (mListener != null) mListener.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(View view, String url) {
            // Started, then error, then finished gives onWebViewLoaded(false); a later page start
            // resets the flag for the next load.
            if (mListener != null) mListener.onWebViewLoaded(!mLoadFailed);
        }

        @Override
        public void onPageStarted(View view, String url) {
            mLoadFailed = false;
        }

        @Override
        public void onProgressChanged(View view, int newProgress) {
            if (mListener != null) mListener.onProgressChanged((WebView) view, newProgress);
        }

        @Override
        public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
            mLoadFailed = true;
            if (mListener != null) mListener.onWebViewLoadFailed(errorCode, description, failingUrl);
        }

        @Override
        public void onShowCustomView(WebView view, View customView, WebChromeClient.CustomViewCallback callback) {
            if (mListener != null) mListener.onShowCustomView(view, customView, callback);
        }

        @Override
        public boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning false tells the web view that no chooser will be shown.
            return mListener != null && mListener.onShowFileChooser(callback, fileChooserParams);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return mListener != null ? mListener.shouldInterceptRequest(view, request) : null;
        }

        /**
         * Without a listener, or when it skips, this returns false and the web view loads the URL.
         * Otherwise loading is always cancelled: the client handles the URL itself, or it goes to
         * onLinkClicked.
         */
        @Override
        public boolean shouldOverrideUrlLoading(View view, String url) {
            if (mListener == null || mListener.skipOverrideUrlLoading(view, url)) {
                return false;
            }
            if (!mListener.contentInterceptedByClient(url)) {
                mListener.onLinkClicked(url);
            }
            return true;
        }
    }
}
