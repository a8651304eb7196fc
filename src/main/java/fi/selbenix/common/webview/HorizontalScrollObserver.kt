package fi.selbenix.common.webview

import kotlinx.coroutines.flow.Flow

/**
 * A web view that tells whether the content under the user's finger scrolls sideways itself (a
 * carousel, a wide table), so that a surrounding pager leaves the sideways swipe to it.
 */
interface HorizontalScrollObserver {
    val allowHorizontalScroll: Flow<Boolean>
}
