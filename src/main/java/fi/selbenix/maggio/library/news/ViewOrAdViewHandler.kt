/*
 * Picks by classId: 0 passes the view to the controller's selection handler, and other ids treat
 * the argument as an ad view, skipping null.
 */
package fi.selbenix.maggio.library.news

import android.view.View
import fi.selbenix.ads.AdView
import fi.selbenix.editions.reader.editions.compose.handleAdView

@Suppress("unused")
private class ViewOrAdViewHandler(private val classId: Int) : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? = when(this.classId) {
        0 -> News3000ListController.onViewSelected(p1 as View?)
        else -> (p1 as AdView?)?.handleAdView()
    }
}
