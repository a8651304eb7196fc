/*
 * Connects an article web view to its host screen by handling link taps, sign-in requests, swipe
 * toggling, fullscreen video and photo gallery taps. Events the screen must act on go through
 * PublishSubjects, exposed only as Observables, so a subscriber sees only events emitted after it
 * subscribes. A link tap is first offered to the optional link handler, and the URL opens
 * externally if the handler does not take it. Fullscreen video adds the web view's custom view to
 * the overlay container and changes window flags and orientation, and onHideCustomView undoes
 * those steps.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import fi.kaleva.android.R
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.tryCatch
import fi.selbenix.maggio.library.event.onLinkClickedFromArticle
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.ui.OrientationControlActivity
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.net.URL

class ArticleWebViewListener(
    val context: Context,
    val view: View,
    private val overlayContainer: ViewGroup?,
    val httpServer: NewsArticleHttpServerFullArticleProvider,
    private val articleLinkHandler: NewsArticleLinkHandler?,
) :
    NewsPagerAdapter.WebViewListener {

    private val openGalleryPublisher = PublishSubject.create<Triple<List<NewsPhoto>, Int, NewsArticle>>()

    val openGalleryObservable: Observable<Triple<List<NewsPhoto>, Int, NewsArticle>>
        get() = openGalleryPublisher

    private val openSignInPublisher = PublishSubject.create<Unit>()

    val openSignInObservable: Observable<Unit>
        get() = openSignInPublisher

    private val photoGalleryInterceptedPublisher = PublishSubject.create<NewsArticle>()

    val photoGalleryInterceptedObservable: Observable<NewsArticle>
        get() = photoGalleryInterceptedPublisher

    private var isDisplayingVideoInFullscreen: Boolean = false

    private val enableSwipingPublisher = PublishSubject.create<Boolean>()
    private var videoViewContainer: FrameLayout? = null

    val enableSwipingObservable: Observable<Boolean>
        get() = enableSwipingPublisher

    /**
     * Returns the first gallery in the article that has a photo matching url, or null when the
     * article has no galleries or none matches.
     */
    private fun photoGalleryFromUrl(url: String, article: NewsArticle): List<NewsPhoto>? {
        article.photoGalleries?.forEach { gallery ->
            if (gallery.any { it.matchesUrl(url) }) return gallery
        }
        return null
    }

    override fun onLinkClicked(
        url: String,
        article: NewsArticle,
    ) {
        onLinkClickedFromArticle(url, article)

        // Without a link handler, the URL always goes straight to the external opener.
        articleLinkHandler?.let { linkHandler ->
            // The completion may run before handleUrl returns
            var linkProcessed = false

            // The link handler calls this when it finishes. On failure the URL opens externally,
            // and in every case the loading indicator is hidden.
            fun processLink(success: Boolean) {
                if (!success) {
                    CommonIntentLauncher.openUrl(url, context)
                }
                view.findViewById<View>(R.id.loadContentFromLinkIndicator)?.visibility =
                    View.GONE
                // The flag lets the code below skip showing the indicator when the completion
                // already ran synchronously. A section front link does this, and without the flag
                // its indicator would stay visible.
                linkProcessed = true
            }

            // A URL that java.net.URL cannot parse skips the handler and opens externally.
            tryCatch { URL(url) }?.let { withUrl ->
                if (!linkHandler.handleUrl(withUrl.toString(), ::processLink)) {
                    CommonIntentLauncher.openUrl(
                        withUrl.toString(),
                        context,
                    )
                } else if (!linkProcessed) {
                    view.findViewById<View>(R.id.loadContentFromLinkIndicator)?.visibility =
                        View.VISIBLE
                }

            } ?: run {
                CommonIntentLauncher.openUrl(url, context)
            }
        }
            ?: CommonIntentLauncher.openUrl(url, context)
    }

    override fun onOpenSignIn() {
        openSignInPublisher.onNext(Unit)
    }

    override fun onSetSwipingEnabled(enabled: Boolean) {
        enableSwipingPublisher.onNext(enabled)
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // The request is ignored unless the context is an OrientationControlActivity, and the
        // callback is not used here.
        val activity = this.context as? OrientationControlActivity ?: return
        if (view is FrameLayout) {
            // A video wants to be shown
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            isDisplayingVideoInFullscreen = true
            videoViewContainer = view
            overlayContainer?.addView(view, params)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity.enableFullOrientationSupport()
        }
    }

    override fun onHideCustomView() {
        val activity = this.context as? OrientationControlActivity ?: return
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Removes the stored container added in onShowCustomView, then drops the reference so the
        // video view is not held.
        overlayContainer?.removeView(videoViewContainer)
        isDisplayingVideoInFullscreen = false
        videoViewContainer = null
        activity.setDefaultOrientationSupport()
    }

    /**
     * Galleries are looked up in the full article from the http server, not in the passed article.
     * If url matches the third photo of a gallery, photoIndex is 2. Returns false when no gallery
     * matches.
     */
    override fun photoGalleryUrlIntercepted(url: String, article: NewsArticle): Boolean {
        val fullArticle = httpServer.getFullArticle(article)
        val gallery = photoGalleryFromUrl(url, fullArticle) ?: return false
        val photoIndex = gallery.indexOfFirst { it.matchesUrl(url) }
        // The intercepted event is emitted before the open-gallery triple.
        photoGalleryInterceptedPublisher.onNext(fullArticle)
        openGalleryPublisher.onNext(Triple(gallery, photoIndex, fullArticle))
        return true
    }
}
