/*
 * Holds top and bottom vertical margins, both expressed in dp units.
 */
package fi.selbenix.maggio.library.ui

data class VerticalMargin(
    val topDp: Int,
    val bottomDp: Int,
)
