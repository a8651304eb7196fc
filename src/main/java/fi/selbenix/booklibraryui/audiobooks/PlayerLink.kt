package fi.selbenix.booklibraryui.audiobooks

data class PlayerLink(val destination: PlayerDestination, val parents: List<PlayerDestination> = listOf()) {
    /**
     * finds the list of destinations to open to reach this present destination.
     */
    fun destinationsToOpen(currentDestination: PlayerDestination?): List<PlayerDestination> {
        val firstParent = parents.firstOrNull()
        // Already at this destination: nothing to open.
        if (currentDestination == destination) {
            return listOf()
        }
        // Only the first parent is used. Parents [A], current null gives [A, destination]; current
        // A gives [destination].
        if (firstParent != null && !parents.contains(currentDestination)) {
            return listOf(firstParent, destination)
        }
        return listOf(destination)
    }
}
