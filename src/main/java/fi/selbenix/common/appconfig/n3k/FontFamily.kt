package fi.selbenix.common.appconfig.n3k

/**
 * A font family of the layout specification and the font file for each style and weight.
 */
data class FontFamily(
    val familyName: String,
    val sources: List<Source>,
) {
    data class Source(
        val file: String,
        val style: FontStyle,
        val weight: Int,
    )
}
