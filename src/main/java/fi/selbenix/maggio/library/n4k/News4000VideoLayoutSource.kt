package fi.selbenix.maggio.library.n4k

import fi.selbenix.maggio.library.news.NewsVideoPlaybackCoordinator

/** Tells a video playback coordinator which list items are carousels and which carousel children hold exclusive videos. */
class News4000VideoLayoutSource(private val items: List<News4000View>) : NewsVideoPlaybackCoordinator.LayoutSource {
    override fun isCarouselRow(i: Int): Boolean = items.getOrNull(i)?.let(::news4000CarouselNode) != null

    override fun exclusiveVideoItemIndexes(i: Int): List<Int> {
        val carousel = items.getOrNull(i)?.let(::news4000CarouselNode) ?: return emptyList()
        return carousel.subviews.indices.filter { hasExclusiveVideo(carousel.subviews[it]) }
    }

    private fun hasExclusiveVideo(view: News4000View): Boolean =
        (view.content as? News4000Content.Video)?.video?.requireExclusivePlayback == true || view.subviews.any(::hasExclusiveVideo)
}
