/*
 * Adapts EditionsDatabaseListProvider to the public EditionProvider. List queries return its
 * paginators with the caller's limit applied. Single-edition lookups and counts are suspend calls,
 * wrapped in coroutines that hand over the result.
 */
package fi.selbenix.editions.internal

import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionProvider
import fi.selbenix.editions.Paginator
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import fi.selbenix.editions.internal.provider.PaginatorImpl
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Serves editions from the catalog. Paginators are made on the main thread; callbacks run on it.
 */
class EditionProviderImpl(private val editionsProvider: EditionsDatabaseListProvider) : EditionProvider {
    override fun editions(tags: List<String>?, from: Date?, until: Date?, limit: Int?): Paginator =
        editionsProvider.editions(tags, from, until).withPageSize(limit)

    override fun editions(tag: String, name: String, limit: Int?): Paginator =
        editionsProvider.editions(tag, name).withPageSize(limit)

    override fun edition(uuid: UUID, callback: (Edition?) -> Unit) {
        MainScope().launch { callback(editionsProvider.edition(uuid)) }
    }

    override fun editionCounts(editionTitles: List<String>?, callback: (Map<String, Map<String, Int>>) -> Unit) {
        MainScope().launch { callback(editionsProvider.editionCounts(editionTitles)) }
    }

    /**
     * The limit becomes the page size only when the paginator is a PaginatorImpl. With a null
     * limit, or any other paginator, it keeps its own page size.
     */
    private fun Paginator.withPageSize(limit: Int?): Paginator = apply {
        if (limit != null) (this as? PaginatorImpl)?.pageSize = limit
    }
}
