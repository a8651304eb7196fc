package fi.selbenix.common.webview;

/**
 * What a page's script calls on the object that WebViewWrapper installs: one message with its id
 * and signature.
 */
public interface WebViewJavascriptInterface {
    void messageReceived(String message, String messageId, String signature);
}
