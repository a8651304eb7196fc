/*
 * A listening behavior that shows the player at a given position. Equality and hashing compare
 * only that position.
 */
package fi.selbenix.booklibraryui.audiobooks

data class ListeningBehaviorShowPlayer(val position: Position) : ListeningBehavior() {
    override fun equals(other: Any?): Boolean =
        this === other || other is ListeningBehaviorShowPlayer && position == other.position

    override fun hashCode(): Int = position.hashCode()
}
