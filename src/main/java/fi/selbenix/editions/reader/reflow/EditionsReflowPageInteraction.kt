package fi.selbenix.editions.reader.reflow

import java.util.UUID

class EditionsReflowPageInteraction(
    private val session: EditionsReflowReaderSession,
    private val pageId: UUID,
) {

    /** The outlined article regions on this page, each paired with the hit that opens it. */
    fun regions(): List<Pair<EditionsReflowHit, ReflowOutline>> {
        // Each store lookup that comes back null ends the listing early.
        val s = session.store ?: return emptyList()
        val pageLabel = s.label(pageId) ?: return emptyList()
        val outlines = s.selectionOutlines?.outlines(pageLabel) ?: return emptyList()
        // Spread articles with no outline on this page are left out, so the regions can be fewer
        // than the articles.
        return s.spreadArticles(pageId).mapNotNull { meta ->
            val outline = outlines[meta.id] ?: return@mapNotNull null
            Pair(
                EditionsReflowHit(pageId, meta.id, s.regionRects(meta.id, pageLabel)),
                outline,
            )
        }
    }

    /**
     * Open the article under `(x, y)` while articles are being selected. When the session finds no hit there,
     * the page's outlined regions are tried; a point outside all of them opens nothing.
     *
     * The opened hit carries a morph context only when the page label, its screen width and [pageFrame] are
     * all known.
     *
     * @return whether an article was opened
     */
    fun openArticle(x: Double, y: Double, offset: Double, pageFrame: ReflowRect?): Boolean {
        if (!session.isSelectingArticles) return false
        // The session's own hit test wins. The outlined regions are a fallback, and the first one
        // in spread order that contains the point is used.
        val hit = session.hitTest(x, y, pageId)
            ?: regions().firstOrNull { it.second.contains(x, y) }?.first
            ?: return false
        val store = session.store
        val pageLabel = store?.label(pageId)
        val pageWidth = pageLabel
            ?.let { store?.pageScreenSize(it) }?.width?.toDouble()
        // A missing part only drops the morph. The article still opens.
        val context = if (pageLabel != null && pageWidth != null && pageFrame != null) {
            EditionsReflowMorphPageContext(pageLabel, pageFrame, pageWidth)
        } else {
            null
        }
        session.open(hit.copy(morphPageContext = context), scale = offset)
        return true
    }
}
