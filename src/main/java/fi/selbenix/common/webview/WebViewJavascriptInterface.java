package fi.selbenix.common.webview;

import android.webkit.JavascriptInterface;

/**
 * The object that a page's scripts post their messages to:
 * {@code RichieAndroidJSI.postMessage(message, messageId, signature)}. Only the annotated method
 * is reachable from the page; it hands each message to {@link #messageReceived}.
 */
public abstract class WebViewJavascriptInterface {
    @JavascriptInterface
    public final void postMessage(String message, String messageId, String signature) {
        messageReceived(message, messageId, signature);
    }

    public abstract void messageReceived(String message, String messageId, String signature);
}
