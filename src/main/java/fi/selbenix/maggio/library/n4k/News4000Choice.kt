/*
 * Pairs an optional News4000Test with a News4000View.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Choice(
    val test: News4000Test?,
    val view: News4000View,
)
