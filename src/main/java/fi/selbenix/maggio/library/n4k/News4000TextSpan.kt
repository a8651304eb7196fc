/*
 * One run of text with a single style and optional tap targets.
 */
package fi.selbenix.maggio.library.n4k

data class News4000TextSpan(
    val text: String,
    val style: News4000TextStyle,
    val tapTargets: List<News4000TapTarget> = emptyList(),
)
