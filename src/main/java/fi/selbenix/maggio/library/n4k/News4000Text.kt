/*
 * Holds text as a list of News4000TextSpan values and compares by value as a data class.
 */
package fi.selbenix.maggio.library.n4k

public data class News4000Text(
    val spans: List<News4000TextSpan>
)
