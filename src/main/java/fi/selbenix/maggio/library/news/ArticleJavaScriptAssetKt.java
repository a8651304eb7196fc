/*
 * Prepends the MRAID script, followed by a newline, to the article script only when the bridge is
 * enabled.
 */
package fi.selbenix.maggio.library.news;

public final class ArticleJavaScriptAssetKt {
    public static final String articleJavaScriptWithMraid(String articleJavaScript, String mraidJavaScript, boolean shouldUseMraidBridge) {
        return shouldUseMraidBridge ? mraidJavaScript + "\n" + articleJavaScript : articleJavaScript;
    }
}
