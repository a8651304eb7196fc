// Stand-in for readium kotlin-toolkit's EPUB navigator (org.readium.r2.navigator.epub), which no
// registry serves. A renderer is not rebuilt here: this plain stand-in shows one reading-order
// resource at a time in a WebView (its images and styles served from the publication), turns to
// the previous or next resource, reports the current locator and page, applies the background,
// text colour and font size preferences, and hands taps and external links to the app.
package org.readium.r2.navigator.epub

import android.annotation.SuppressLint
import android.graphics.PointF
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.lifecycleScope
import java.io.ByteArrayInputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url

class EpubNavigatorFactory(private val publication: Publication) {
    fun createFragmentFactory(
        initialLocator: Locator?,
        listener: EpubNavigatorFragment.Listener? = null,
        paginationListener: EpubNavigatorFragment.PaginationListener? = null,
        configuration: EpubNavigatorFragment.Configuration = EpubNavigatorFragment.Configuration(),
    ): FragmentFactory = object : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            if (className == EpubNavigatorFragment::class.java.name) {
                EpubNavigatorFragment(publication, initialLocator, listener, paginationListener, configuration)
            } else {
                super.instantiate(classLoader, className)
            }
    }
}

class EpubNavigatorFragment internal constructor(
    private val publication: Publication,
    initialLocator: Locator?,
    private val listener: Listener?,
    private val paginationListener: PaginationListener?,
    @Suppress("unused") private val configuration: Configuration,
) : Fragment() {

    interface Listener {
        fun onExternalLinkActivated(url: AbsoluteUrl)
    }

    /**
     * Readium reports the page within the current resource and that resource's page count; here a
     * whole resource counts as one page.
     */
    interface PaginationListener {
        /** [pageIndex] counts reading-order resources from 0, out of [totalPages]. */
        fun onPageChanged(pageIndex: Int, totalPages: Int, locator: Locator) {}
        fun onPageLoaded() {}
    }

    class Configuration {
        var useReadiumCssFontSize: Boolean = true
    }

    private val readingOrder = publication.readingOrder
    private val _currentLocator = MutableStateFlow(
        initialLocator ?: readingOrder.firstOrNull()?.let { publication.locatorFromLink(it) }
            ?: Locator(Url("index.xhtml"), "application/xhtml+xml")
    )
    val currentLocator: StateFlow<Locator> get() = _currentLocator

    private val inputListeners = mutableListOf<InputListener>()
    private var preferences = EpubPreferences()
    private var webView: WebView? = null

    fun addInputListener(listener: InputListener) {
        inputListeners.add(listener)
    }

    fun submitPreferences(preferences: EpubPreferences) {
        this.preferences = preferences
        webView?.let { applyPreferences(it) }
    }

    /** Shows the resource of [locator]; false when the publication has no such resource. */
    @Suppress("UNUSED_PARAMETER")
    fun go(locator: Locator, animated: Boolean = false): Boolean {
        val index = readingOrder.indexOfFirst { it.href.isEquivalent(locator.href) }
        if (index < 0) return false
        _currentLocator.value = locator.copy(
            locations = locator.locations.copy(totalProgression = locator.locations.totalProgression ?: progressionOf(index))
        )
        // Only the resource and its first fragment are honoured; the locator's progression within
        // the resource is not scrolled to, as Readium would.
        load(index)
        return true
    }

    /**
     * Jumps a whole resource, whereas Readium's navigator turns one page and changes resource only
     * at its edge.
     */
    fun goForward(): Boolean = goToIndex(currentIndex() + 1)

    fun goBackward(): Boolean = goToIndex(currentIndex() - 1)

    private fun currentIndex() = readingOrder.indexOfFirst { it.href.isEquivalent(_currentLocator.value.href) }

    private fun progressionOf(index: Int) = if (readingOrder.isEmpty()) 0.0 else index.toDouble() / readingOrder.size

    private fun goToIndex(index: Int): Boolean {
        val link = readingOrder.getOrNull(index) ?: return false
        val locator = publication.locatorFromLink(link) ?: return false
        _currentLocator.value = locator.copy(locations = locator.locations.copy(totalProgression = progressionOf(index)))
        load(index)
        return true
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (url.startsWith(BASE)) {
                    Url(url.removePrefix(BASE))?.let { go(publication.locatorFromLink(org.readium.r2.shared.publication.Link(it)) ?: return true) }
                } else {
                    Url(url)?.let { listener?.onExternalLinkActivated(it) }
                }
                return true
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val url = request.url.toString()
                if (!url.startsWith(BASE)) return null
                val href = Url(url.removePrefix(BASE)) ?: return null
                val resource = publication.get(href) ?: return null
                val bytes = (runBlocking { resource.read() } as? Try.Success)?.value ?: return null
                val type = publication.manifest.linkWithHref(href)?.mediaType ?: "application/octet-stream"
                return WebResourceResponse(type, null, ByteArrayInputStream(bytes))
            }

            override fun onPageFinished(view: WebView, url: String?) {
                paginationListener?.onPageLoaded()
            }
        }
        val detector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                val event = TapEvent(PointF(e.x, e.y))
                return inputListeners.any { it.onTap(event) }
            }
        })
        webView.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
        this.webView = webView
        applyPreferences(webView)
        return webView
    }

    override fun onDestroyView() {
        webView = null
        super.onDestroyView()
    }

    /**
     * Only background colour and font size apply here, with text colour on load; column count,
     * font family, font weight, hyphens and spread are ignored, unlike Readium.
     */
    private fun applyPreferences(webView: WebView) {
        preferences.backgroundColor?.let { webView.setBackgroundColor(it.int) }
        // Used as WebView text zoom whatever useReadiumCssFontSize says; in Readium that flag
        // chooses between its CSS font size and text zoom.
        preferences.fontSize?.let { webView.settings.textZoom = (it * 100).toInt() }
        load(currentIndex())
    }

    private fun load(index: Int) {
        val webView = webView ?: return
        val link = readingOrder.getOrNull(index) ?: return
        paginationListener?.onPageChanged(index, readingOrder.size, _currentLocator.value)
        viewLifecycleOwner.lifecycleScope.launch {
            val bytes = (publication.get(link.href)?.read() as? Try.Success)?.value ?: return@launch
            val textColor = preferences.textColor?.let { String.format("#%06X", it.int and 0xFFFFFF) }
            val style = textColor?.let { "<style>body{color:$it !important}</style>" } ?: ""
            val fragment = _currentLocator.value.locations.fragments.firstOrNull()?.let { "#$it" } ?: ""
            webView.loadDataWithBaseURL(BASE + link.href + fragment, style + String(bytes, Charsets.UTF_8), "text/html", "UTF-8", null)
        }
    }

    private companion object {
        const val BASE = "https://publication.invalid/"
    }
}
