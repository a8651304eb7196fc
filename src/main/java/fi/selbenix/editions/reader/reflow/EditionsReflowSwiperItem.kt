/*
 * Pairs a UUID with swiper content, which is either an ad or a story's article meta.
 */
package fi.selbenix.editions.reader.reflow

import fi.selbenix.editions.reader.editions.EditionsAd
import java.util.UUID

data class EditionsReflowSwiperItem(
    val id: UUID,
    val content: Content,
) {
    /**
     * Sealed, so a when over Content can cover its two cases exhaustively.
     */
    sealed interface Content {
        data class Ad(val ad: EditionsAd) : Content
        data class Story(val meta: EditionsReflowArticleMeta) : Content
    }
}
