package fi.selbenix.editions

import java.util.Date
import java.util.UUID

/**
 * Interface for service that retrieves [Edition]s
 */
interface EditionProvider {

    /**
     * Returns a [Paginator] that can be used to get [Edition]s within given parameters
     *
     * @param tags A list of product identifiers to select [Edition]s for
     * @param from start of the date range of the [Edition]s to select
     * @param until end of the date range of the [Edition]s to select
     * @param limit limits the page size returned by this paginator
     *
     * @return A [Paginator] through the [Edition]s
     */
    fun editions(
        tags: List<String>? = null,
        from: Date? = null,
        until: Date? = null,
        limit: Int? = null
    ): Paginator

    /**
     * Returns a [Paginator] that can be used to get [Edition]s within given parameters
     *
     * @param limit limits the page size returned by this paginator
     */
    fun editions(tag: String, name: String, limit: Int? = null): Paginator

    /**
     * Passes the edition with given UUID to [callback], or null when the catalog lacks it
     *
     * @param uuid UUID of an [Edition]
     */
    fun edition(uuid: UUID, callback: (Edition?) -> Unit)

    /**
     * Fetches edition counts and passes them to [callback]
     *
     * @param editionTitles optional list of titles used for filtering the results
     */
    fun editionCounts(editionTitles: List<String>? = null, callback: (Map<String, Map<String, Int>>) -> Unit)
}
