package fi.selbenix.editions.reader.editions.analytics.heatmap

import kotlinx.serialization.Serializable

/**
 * One heatmap entry: what a spread showed on a screen of the given size, from startViewTime (ms) for viewTime ms.
 * viewTime is filled in when the next entry starts or the heatmap is sent.
 */
@Serializable
data class RectData(
    val screenDimensions: ScreenDimensions,
    val leftPageViewport: PageViewport?,
    val rightPageViewport: PageViewport?,
    val pagePair: String,
    val zoomScale: Float,
    val startViewTime: Long,
    var viewTime: Long,
)
