/*
 * Holds the chosen reading position and whether the user was asked.
 */
package fi.selbenix.booklibraryui.books

public data class PositionChoiceResult(
    public val positionMarker: PositionMarker,
    public val didAskUser: Boolean
)
