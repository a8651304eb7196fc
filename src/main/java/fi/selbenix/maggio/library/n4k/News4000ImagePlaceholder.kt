/*
 * Describes a blur-hash placeholder with an optional source size and focal center.
 */
package fi.selbenix.maggio.library.n4k

public data class News4000ImagePlaceholder(
    public val blurHash: String,
    public val size: News4000Size? = null,
    public val center: News4000Point? = null,
)
