package fi.selbenix.maggio.library.n3k

/**
 * An alternatives container is identified by its ID and also additionally by the item
 * which contains it.
 */
internal data class AlternativesKey(
    val item: ItemKey,

    /**
     * The ID of the alternatives container.
     */
    val container: String
)
