/*
 * Styling for one span. The layout reads line height, spacing and alignment only from the first
 * span's style.
 */
package fi.selbenix.maggio.library.n4k

data class News4000TextStyle(
    val size: Double,
    val color: News4000Color,
    val font: News4000Font,
    val lineHeightMultiplier: Double? = null,
    val lineLimit: Int? = null,
    val lineSpacing: Double? = null,
    val alignment: News4000Alignment? = null,
    val underline: Boolean = false,
    val letterSpacing: Double? = null,
    val lineHeight: Double? = null,
)
