package fi.selbenix.editions.reader.reflow

import java.util.UUID

/** Where a query matched: the page, the article, and the rects of the match. */
public data class EditionsReflowHit(
    /** The page. */
    val pageId: UUID,
    /** The article. */
    val articleId: String,
    /** The rects of the match. */
    val rects: List<ReflowRect>,
    /** The page-resolution companion, if the hit carries one. */
    val morphPageContext: EditionsReflowMorphPageContext? = null,
)
