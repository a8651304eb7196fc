/*
 * Pairs an identifier string with a News4000View.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Alternative(
    val id: String,
    val view: News4000View,
)
