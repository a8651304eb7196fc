/*
 * Holds one article web view together with its container, progress bar, MRAID wrapper and
 * publisher id, plus the per-article state that goes with it. That state is the article, base URL,
 * initial-load flag, RichieJS installation and a native-ad bridge. prepareForReuse wipes it for
 * the next article. The share link lives in the bridge, so it must be set again after each reset.
 * As a login listener, it reloads the page when login status changes.
 */
package fi.selbenix.maggio.library.news;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import fi.selbenix.ads.MraidWebViewWrapper;
import fi.selbenix.maggio.library.login.LoginStateProvider;
import fi.selbenix.maggio.library.richiejs.RichieJS;
import fi.selbenix.maggio.library.richiejs.RichieJSOrigins;

import kotlinx.coroutines.CoroutineScope;

public final class WebViewHolder implements LoginStateProvider.Listener {
    public static final int $stable = 8;
    private NewsArticleFeedArticle article;
    private String baseUrl;
    private final ViewGroup containerView;
    private boolean initialUrlLoaded;
    private final MraidWebViewWrapper mraidWebViewWrapper;
    private NativeAdWebViewBridge nativeAdBridge;
    private final ProgressBar progressBar;
    private String publisherId;
    private RichieJS.Installation richieJSInstallation;
    private final WebView webView;

    public WebViewHolder(WebView webView, ViewGroup viewGroup, MraidWebViewWrapper mraidWebViewWrapper, ProgressBar progressBar, String publisherId) {
        this.webView = webView;
        this.containerView = viewGroup;
        this.mraidWebViewWrapper = mraidWebViewWrapper;
        this.progressBar = progressBar;
        this.publisherId = publisherId;
        // The bridge wraps the same MRAID wrapper; prepareForReuse replaces it with a new one.
        this.nativeAdBridge = new NativeAdWebViewBridge(mraidWebViewWrapper);
    }

    public final NewsArticleFeedArticle getArticle() {
        return this.article;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final ViewGroup getContainerView() {
        return this.containerView;
    }

    public final boolean getInitialUrlLoaded() {
        return this.initialUrlLoaded;
    }

    public final MraidWebViewWrapper getMraidWebViewWrapper() {
        return this.mraidWebViewWrapper;
    }

    public final NativeAdWebViewBridge getNativeAdBridge() {
        return this.nativeAdBridge;
    }

    public final ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public final String getPublisherId() {
        return this.publisherId;
    }

    public final String getShareLinkUrl() {
        // Read from the current bridge, so it is lost whenever prepareForReuse swaps the bridge.
        return this.nativeAdBridge.getShareLinkUrl();
    }

    public final WebView getWebView() {
        return this.webView;
    }

    public final void installRichieJS(RichieJS richieJS, RichieJSOrigins richieJSOrigins, CoroutineScope scope) {
        // Any earlier installation is removed first, so at most one stays attached to the web
        // view.
        RichieJS.Installation installation = this.richieJSInstallation;
        if (installation != null) {
            installation.remove();
        }
        this.richieJSInstallation = richieJS.install(this.webView, richieJSOrigins, scope);
    }

    @Override
    public void onUserLoggedInStatusChanged(LoginStateProvider.LoginState loginState) {
        // Reloading lets the page reflect the new login state.
        this.webView.reload();
    }

    /**
     * Returns the holder to a blank state: progress hidden (View.INVISIBLE), loading stopped,
     * and about:blank shown. RichieJS is removed and the initial-load flag reset. Ads are removed
     * and a fresh bridge replaces the old one, so nothing from the previous article carries over.
     */
    public final void prepareForReuse() {
        this.progressBar.setVisibility(View.INVISIBLE);
        this.webView.stopLoading();
        this.webView.loadUrl("about:blank");
        RichieJS.Installation installation = this.richieJSInstallation;
        if (installation != null) {
            installation.remove();
        }
        this.richieJSInstallation = null;
        this.initialUrlLoaded = false;
        this.nativeAdBridge.removeAds();
        this.nativeAdBridge = new NativeAdWebViewBridge(this.mraidWebViewWrapper);
    }

    public final void setArticle(NewsArticleFeedArticle newsArticleFeedArticle) {
        this.article = newsArticleFeedArticle;
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setInitialUrlLoaded(boolean initialUrlLoaded) {
        this.initialUrlLoaded = initialUrlLoaded;
    }

    public final void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public final void setShareLinkUrl(String shareLinkUrl) {
        // Stored only in the current bridge, so it must be called again after prepareForReuse.
        this.nativeAdBridge.setShareLinkUrl(shareLinkUrl);
    }
}
