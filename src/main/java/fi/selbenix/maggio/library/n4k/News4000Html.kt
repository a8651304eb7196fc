/*
 * Holds HTML source with flags for sizing to content and capturing touches.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Html(
    public val source: String,
    public val sizesToContent: Boolean,
    public val capturesTouches: Boolean?,
)
