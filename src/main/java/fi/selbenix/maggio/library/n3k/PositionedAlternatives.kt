/*
 * Identified alternative items, plus the id of the shown one.
 */
package fi.selbenix.maggio.library.n3k

data class PositionedAlternatives(
    val alternatives: List<Placed>,
    val shown: String?
) {
    data class Placed(
        val id: String,
        val item: PositionedItem
    )
}
