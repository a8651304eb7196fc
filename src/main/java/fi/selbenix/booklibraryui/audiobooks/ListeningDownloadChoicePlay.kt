/*
 * A download choice to play from a position. Two instances are equal exactly when their positions
 * are equal.
 */
package fi.selbenix.booklibraryui.audiobooks

data class ListeningDownloadChoicePlay(val position: Position) : ListeningDownloadChoice() {
    override fun equals(other: Any?): Boolean =
        this === other || other is ListeningDownloadChoicePlay && position == other.position

    override fun hashCode(): Int = position.hashCode()
}
