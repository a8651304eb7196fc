package fi.selbenix.editions.reader.reflow

/**
 * The rectangles an article covers on a page.
 */
data class EditionsReflowPageRegion(
    val articleId: String,
    val rects: List<ReflowRect>,
)
