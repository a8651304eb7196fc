/*
 * Caches one News3000HtmlView per key and keeps the last content height each one reported. The
 * view method builds a view on first request and routes its height and render-loss callbacks back
 * into this store. recordHeight calls heightChanged only when a key's stored height is new or
 * changes. retain, freeMemory and removeAll destroy cached views and remove them from the map.
 */
package fi.selbenix.maggio.library.n4k

import android.content.Context
import android.webkit.WebView
import fi.selbenix.common.extensions.almostEquals
import fi.selbenix.maggio.library.news.News3000HtmlView

class News4000HtmlViewStore(
    private val context: Context,
    private val setUpWebView: ((WebView) -> Unit)? = null,
) {
    var heightChanged: (() -> Unit)? = null

    var linkHandler: ((String) -> Unit)? = null

    private val views = mutableMapOf<News4000HtmlKey, News3000HtmlView>()
    private val heights = mutableMapOf<News4000HtmlKey, Double>()

    fun height(key: News4000HtmlKey): Double? {
        return heights[key]
    }

    internal fun recordHeight(
        height: Double,
        key: News4000HtmlKey,
    ) {
        // Ignore heights of views that have not been laid out yet
        if (height <= 0.1) {
            return
        }

        val existingHeight = heights[key]
        // A key's first height is always stored and announced; a later height is stored only if it
        // is not almostEquals the stored one.
        if (existingHeight == null || !existingHeight.almostEquals(height)) {
            heights[key] = height
            heightChanged?.invoke()
        }
    }

    fun view(key: News4000HtmlKey): News3000HtmlView {
        return views.getOrPut(key) {
            makeView(key.source).also {
                it.onContentHeightChanged = { height -> recordHeight(height, key) }
                // The entry is removed without calling destroy, so the next view(key) call builds
                // a fresh view while the stored height stays.
                it.onRenderProcessGone = { views.remove(key) }
            }
        }
    }

    fun retain(view: News4000View) {
        // Nodes whose view has no usable id produce no key, so any cached views for them are
        // destroyed.
        val keys = News4000HtmlViewStoreKt.news4000HtmlNodes(view, true).mapNotNull { News4000HtmlKey.of(it.first, it.second) }.toSet()
        destroyViews { key -> key !in keys }
        // Heights for dropped keys are discarded too, whereas freeMemory keeps them.
        heights.keys.retainAll(keys)
    }

    // Destroys the views that are not attached to a parent
    fun freeMemory() {
        destroyViews { key -> views[key]?.parent == null }
    }

    fun removeAll() {
        destroyViews { true }
        heights.clear()
    }

    /**
     * The view is not cached, so the store never destroys it and never records its height.
     */
    fun unkeyedView(source: String): News3000HtmlView {
        return makeView(source)
    }

    private fun makeView(source: String): News3000HtmlView {
        return News3000HtmlView(context, source, setUpWebView).also {
            // linkHandler is read when a link fires, so a handler set after the view was made
            // still takes effect.
            it.linkHandler = { url -> linkHandler?.invoke(url) }
        }
    }

    private fun destroyViews(predicate: (News4000HtmlKey) -> Boolean) {
        // An explicit iterator lets entries be removed during the walk without a
        // ConcurrentModificationException.
        val iterator = views.iterator()
        while (iterator.hasNext()) {
            val (key, view) = iterator.next()
            if (predicate(key)) {
                view.destroy()
                iterator.remove()
            }
        }
    }
}
