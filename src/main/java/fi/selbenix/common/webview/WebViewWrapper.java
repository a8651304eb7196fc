/*
 * Wraps an Android WebView, sets it up at construction, and forwards page, chrome, console and
 * script-bridge events to one caller-supplied WebViewClient. The constructor builds either a
 * NestedScrollWebView or a plain WebView. Both variants feed touches to a gesture detector that
 * reports double taps to whatever listener mDoubleTapListener holds at that moment. Until
 * configureWebViewClients runs, only a plain chrome client is installed. dispose clears the
 * listener and both clients and stops loading, so no callbacks reach the caller afterwards.
 */
package fi.selbenix.common.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import fi.selbenix.common.ui.DoubleTapListener;
import fi.selbenix.common.utils.DarkModeKt;

import java.util.Map;

public final class WebViewWrapper {

    /**
     * Receives messages that page script sends through the bridge that
     * configureJavascriptInterface registers as "RichieAndroidJSI".
     */
    public interface JavascriptInterface {
        void messageReceived(final String message, final String messageId, final String signature);
    }

    /**
     * configureWebViewClients routes each WebView and chrome callback to the matching method here.
     * Console messages arrive already reformatted as "[file:line] message".
     */
    public interface WebViewClient {
        void onConsoleMessage(View view, String message);
        void onHideCustomView(WebView view);
        void onPageCommitVisible(WebView view, String url);
        void onPageFinished(View view, String url);
        void onPageStarted(View view, String url);
        void onProgressChanged(View view, int newProgress);
        void onReceivedError(View view, int errorCode, String description, String failingUrl);
        void onShowCustomView(WebView view, View customView, WebChromeClient.CustomViewCallback callback);

        boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams);

        @Nullable WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
        boolean shouldOverrideUrlLoading(View view, String url);
    }

    /**
     * Kept as an inner class so it reads the wrapper's current mDoubleTapListener at tap time. A
     * listener set after construction therefore still takes effect.
     */
    public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returns true only when a listener received the tap. With no listener the tap is
            // reported as not handled.
            if (mDoubleTapListener != null) {
                mDoubleTapListener.onDoubleTap(e);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Prefix removed from console sourceIds to shorten them. It may be null, in which case only
     * the last path segment is kept.
     */
    private final String mBasePath;
    @Nullable private DoubleTapListener mDoubleTapListener;
    private final WebView mWebView;

    public WebViewWrapper(final Context context, final String basePath) {
        this(context, basePath, false);
    }

    public WebViewWrapper(final Context context, final String basePath, final boolean nestedScrolling) {
        mBasePath = basePath;
        if (nestedScrolling) {
            mWebView = new NestedScrollWebView(context) {
                private GestureDetector mGestureDetector;
                {
                    mGestureDetector = new GestureDetector(context, new DoubleTapGestureListener());
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // Touches reach the detector only while a listener is set. The super call
                    // always runs, so scrolling and link clicks work either way.
                    if (mDoubleTapListener != null) {
                        mGestureDetector.onTouchEvent(event);
                    }
                    return super.onTouchEvent(event);
                }
            };
        } else {
            mWebView = new WebView(context) {
                private GestureDetector mGestureDetector;
                {
                    mGestureDetector = new GestureDetector(context, new DoubleTapGestureListener());
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // Same gating as the nested-scroll variant: touches are detected only while a
                    // listener is present, and default touch handling always runs.
                    if (mDoubleTapListener != null) {
                        mGestureDetector.onTouchEvent(event);
                    }
                    return super.onTouchEvent(event);
                }
            };
        }

        // JavaScript must be on for the bridge and for both evaluateJavascript overloads to do
        // anything.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setHorizontalScrollBarEnabled(false);

        configureDarkModeSupport(context);
        configureWebChromeClient();
    }

    /**
     * Changes nothing unless the app is in dark mode. Each setting is checked against
     * WebViewFeature first because older WebView builds lack these features.
     */
    private void configureDarkModeSupport(Context context) {
        if (DarkModeKt.isDarkModeEnabled(context)) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                WebSettingsCompat.setForceDarkStrategy(mWebView.getSettings(), WebSettingsCompat.DARK_STRATEGY_USER_AGENT_DARKENING_ONLY);
            }
            if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(mWebView.getSettings(), true);
            }
        }
    }

    /**
     * Installed so a chrome client exists before configureWebViewClients replaces it with the
     * forwarding one.
     */
    private void configureWebChromeClient() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Plain chrome client until configureWebViewClients installs the forwarding one
        });
    }

    private void postConsoleMessage(final View view, final String message, final int lineNumber, final String sourceId, final WebViewClient wvc) {
        String baseURL;
        String consoleMessage;
        if (TextUtils.isEmpty(sourceId)) {
            baseURL = "UNKNOWN";
        } else {
            try {
                String[] splits;
                baseURL = mBasePath;
                if (baseURL != null) {
                    splits = sourceId.split(baseURL + "/");
                } else {
                    splits = sourceId.split("/");
                }
                // A sourceId made only of separators, such as "/", splits to an empty array.
                // Indexing it then throws, and the catch falls back to the raw sourceId.
                baseURL = splits[splits.length - 1];
            } catch (final Exception ex) {
                // In case we get unexpected sourceId, don't cause more trouble
                baseURL = sourceId;
            }
        }
        consoleMessage = "[" + baseURL + ":" + lineNumber + "] " + message;
        wvc.onConsoleMessage(view, consoleMessage);
    }

    /**
     * Exposes object to page script under name. This is the raw WebView call, with no message
     * adapter around it.
     */
    public void addJavascriptInterface(final Object object, final String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    /**
     * Wraps jf so page script can call messageReceived through "RichieAndroidJSI". WebView invokes
     * bridge methods on its own background thread, so jf may run off the UI thread.
     */
    public void configureJavascriptInterface(final JavascriptInterface jf) {
        mWebView.addJavascriptInterface(new WebViewJavascriptInterface() {
            @Override
            public void messageReceived(String message, String messageId, String signature) {
                jf.messageReceived(message, messageId, signature);
            }
        }, "RichieAndroidJSI");
    }

    /**
     * Replaces both the WebView client and the chrome client, including the placeholder set in the
     * constructor. Calling it again swaps in the new wvc.
     */
    public void configureWebViewClients(final WebViewClient wvc) {
        mWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                wvc.onPageCommitVisible(view, url);
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                wvc.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                wvc.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                wvc.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final @Nullable WebResourceRequest request) {
                // A null request is reported to WebView as not intercepted, so it loads normally
                // and wvc is never asked.
                if (request == null) {
                    return null;
                }
                WebResourceResponse webResourceResponse = wvc.shouldInterceptRequest(view, request);

                return webResourceResponse;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                return wvc.shouldOverrideUrlLoading(view, url);
            }
        });
        // This chrome client supersedes the placeholder installed by configureWebChromeClient.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
                postConsoleMessage(mWebView, consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId(), wvc);
                // Returning true tells WebView the message is handled, so it does not also log it
                // itself.
                return true;
            }

            @Override
            public void onHideCustomView() {
                // The chrome callback gives no WebView, so the wrapped one is passed instead.
                wvc.onHideCustomView(mWebView);
            }

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                wvc.onProgressChanged(view, newProgress);
            }

            @Override
            public void onShowCustomView(final View view, final CustomViewCallback callback) {
                wvc.onShowCustomView(mWebView, view, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Following the WebChromeClient contract, returning true means wvc keeps
                // filePathCallback and must invoke it later. False lets WebView cancel the
                // chooser.
                return wvc.onShowFileChooser(filePathCallback, fileChooserParams);
            }
        });
    }

    /**
     * Detaches callbacks and stops the current load, but does not destroy the WebView or remove it
     * from its parent.
     */
    public void dispose() {
        mDoubleTapListener = null;
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.stopLoading();
    }

    /**
     * Evaluates Javascript by loading it as a javascript: URL.
     *
     * @param js Javascript code to be evaluated
     */
    public void evaluateJavascript(final String js) {
        // Runs the script by navigating to a javascript: URL. Any result is discarded; use the
        // ValueCallback overload to read a return value.
        final String callback = "javascript:" + js;
        mWebView.loadUrl(callback);
    }

    /**
     * Can be used to access the WebView object we wrap, such as add it to the view hierarchy.
     */
    public WebView getView() {
        return mWebView;
    }

    public void loadUrl(final String url) {
        mWebView.loadUrl(url);
    }

    public void refresh() {
        mWebView.reload();
    }

    /**
     * Evaluates Javascript with WebView.evaluateJavascript().
     *
     * @param js         Javascript code to be evaluated
     * @param valueCallback Callback will be invoked on UI thread with json-encoded return value
     */
    public void evaluateJavascript(final String js, final ValueCallback<String> valueCallback) {
        // Passes straight to WebView.evaluateJavascript. That method needs API 19 or later and
        // reports the result asynchronously.
        mWebView.evaluateJavascript(js, valueCallback);
    }

    /**
     * WebView.loadUrl(url, extraHeaders) should be used, when custom headers are required.
     *
     * @param url url to load
     * @param extraHeaders headers to set
     */
    public void loadUrl(final String url, Map<String, String> extraHeaders) {
        // The extra headers apply to this request only.
        mWebView.loadUrl(url, extraHeaders);
    }

    /**
     * Sets the listener notified of double taps on the web view.
     *
     * @param doubleTapListener Listener to notify, or null to stop listening
     */
    public void setDoubleTapListener(@Nullable final DoubleTapListener doubleTapListener) {
        // May be changed at any time. Passing null also stops touches from reaching either gesture
        // detector.
        mDoubleTapListener = doubleTapListener;
    }
}
