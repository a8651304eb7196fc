/*
 * Function1 that routes its argument by classId: 0 passes a RelatedItemsProcessor and the captured
 * List to BookLibraryController.processRelatedItems, and any other id passes the captured View and
 * an Optional to ArticleWebViewFactoryCreateWebViewWrapperCallback.handleOptionalForView.
 */
package fi.selbenix.booklibraryui

import android.view.View
import fi.selbenix.common.Optional
import fi.selbenix.maggio.library.news.ArticleWebViewFactoryCreateWebViewWrapperCallback

class BookLibraryControllerExternalSyntheticLambda18(
    @JvmField val captured: Any?,
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            0 -> {
                val list = captured as List<*>
                // The incoming processor goes first and the captured list second, the reverse of
                // where each value comes from.
                BookLibraryController.processRelatedItems(
                    value as RelatedItemsProcessor,
                    list
                )
            }
            else -> ArticleWebViewFactoryCreateWebViewWrapperCallback.handleOptionalForView(
                captured as View,
                value as Optional<*>
            )
        }
    }
}
