/*
 * Wires an article WebView's MRAID wrapper to the host screen by installing one listener. The
 * listener forwards page, link, chrome and MRAID app events to the client listener, ad calls to
 * the holder's native ad bridge, and HTTP events to the event processor, each tagged with the
 * publisher id. It also drives the holder's progress bar and its initial-URL-loaded flag, which
 * skipOverrideUrlLoading and onWebViewLoaded share.
 */
package fi.selbenix.maggio.library.news;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import fi.selbenix.ads.MraidWebViewWrapper;
import fi.selbenix.ads.interfaces.MraidAppEvent;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ArticleMraidWebViewWrapperConfiguratorKt {
    public static final void configureArticleMraidWebViewWrapper(final WebViewHolder webViewHolder, final String publisherId, final boolean isArticleLoadedFromLink, final NewsPagerAdapter.WebViewListener clientListener, final WebViewHttpEventProcessor httpEventProcessor) {
        webViewHolder.getMraidWebViewWrapper().setListener(new MraidWebViewWrapper.Listener() {
            // Set once the page has become visible; from then on, progress updates no longer show
            // the progress bar.
            private boolean onPageCommittedVisible;

            @Override
            public void onConsoleMessage(String message) {
            }

            public final boolean getOnPageCommittedVisible() {
                return this.onPageCommittedVisible;
            }

            public final void setOnPageCommittedVisible(boolean onPageCommittedVisible) {
                this.onPageCommittedVisible = onPageCommittedVisible;
            }

            @Override
            public boolean skipOverrideUrlLoading(View view, String url) {
                // Only an article opened from a link skips override handling, and only once: the
                // first call sets initialUrlLoaded, so the first navigation returns true and later
                // ones return false; a completed load also sets the flag.
                if (!isArticleLoadedFromLink || webViewHolder.getInitialUrlLoaded()) {
                    return false;
                }
                webViewHolder.setInitialUrlLoaded(true);
                return true;
            }

            @Override
            public boolean contentInterceptedByClient(String url) {
                String string;
                String baseUrl = webViewHolder.getBaseUrl();
                // A case-sensitive baseUrl prefix is stripped for the gallery check, so baseUrl
                // abc and url abcdef give def, while onLinkClicked still receives the full url.
                if (baseUrl != null && StringsKt.startsWith(url, baseUrl, false)) {
                    string = url.substring(baseUrl.length());
                } else {
                    string = url;
                }
                if (!clientListener.photoGalleryUrlIntercepted(string, publisherId)) {
                    onLinkClicked(url);
                }
                // Always reports the URL as handled, whichever of the gallery or link paths took
                // it.
                return true;
            }

            @Override
            public void onEventReceived(String event, String payload) {
                httpEventProcessor.processEvent(event, payload, publisherId);
            }

            @Override
            public void onHideCustomView(WebView view) {
                clientListener.onHideCustomView(view);
            }

            @Override
            public void onLinkClicked(String url) {
                // Null URLs are dropped without notifying the client.
                if (url != null) {
                    clientListener.onLinkClicked(url, publisherId);
                }
            }

            @Override
            public void onMraidAppEvent(MraidAppEvent event) {
                // Sign-in and swipe toggles return early; ad insertion and placement go to the
                // native ad bridge, close and share go to the client, and any other event type is
                // ignored.
                if (event instanceof MraidAppEvent.OpenSignIn) {
                    clientListener.onOpenSignIn();
                    return;
                }
                if (event instanceof MraidAppEvent.SetSwipingEnabled) {
                    clientListener.onSetSwipingEnabled(((MraidAppEvent.SetSwipingEnabled) event).isSwipingEnabled());
                    return;
                }
                if (event instanceof MraidAppEvent.InsertNewsArticleAds) {
                    webViewHolder.getNativeAdBridge().insertAds(((MraidAppEvent.InsertNewsArticleAds) event).getPayload());
                } else if (event instanceof MraidAppEvent.PlaceNewsArticleAd) {
                    webViewHolder.getNativeAdBridge().placeAd(((MraidAppEvent.PlaceNewsArticleAd) event).getPayload());
                } else if (event instanceof MraidAppEvent.Close) {
                    clientListener.onCloseArticle();
                } else if (event instanceof MraidAppEvent.Share) {
                    clientListener.onShare(((MraidAppEvent.Share) event).getData());
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // INVISIBLE keeps the bar's layout space. It is hidden the same way on load
                // and on failure.
                webViewHolder.getProgressBar().setVisibility(View.INVISIBLE);
                this.onPageCommittedVisible = true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (this.onPageCommittedVisible) {
                    return;
                }
                // Before the page commits visible, each progress report shows the bar again, even
                // after a load failure has hidden it.
                webViewHolder.getProgressBar().setVisibility(View.VISIBLE);
            }

            @Override
            public void onShowCustomView(WebView view, View customView, WebChromeClient.CustomViewCallback callback) {
                clientListener.onShowCustomView(view, customView, callback);
            }

            @Override
            public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                return clientListener.onShowFileChooser(filePathCallback, fileChooserParams);
            }

            @Override
            public void onWebViewLoadFailed(int errorCode, String description, String failingUrl) {
                // A failure only hides the bar; unlike onWebViewLoaded, it leaves initialUrlLoaded
                // unchanged.
                webViewHolder.getProgressBar().setVisibility(View.INVISIBLE);
            }

            @Override
            public void onWebViewLoaded(boolean isAdLoaded) {
                webViewHolder.getProgressBar().setVisibility(View.INVISIBLE);
                // Marking the initial URL loaded here makes skipOverrideUrlLoading return false
                // from now on, even if it was never called.
                webViewHolder.setInitialUrlLoaded(true);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Request interception is delegated to the shared URL interceptor; the callback it
                // may invoke reports a failed article load for this publisher to the client.
                return Provider.INSTANCE.getStatic().getUrlInterceptor().interceptRequest(request, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        clientListener.onArticleLoadFailed(publisherId);
                        return Unit.INSTANCE;
                    }
                }, true);
            }
        });
    }
}
