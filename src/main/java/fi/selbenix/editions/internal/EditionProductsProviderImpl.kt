/*
 * Serves the public products request from the editions database, fetching inside a new main-thread
 * coroutine so the callback runs on the main thread.
 */
package fi.selbenix.editions.internal

import fi.selbenix.editions.EditionProductsProvider
import fi.selbenix.editions.EditionsProduct
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class EditionProductsProviderImpl(private val editionsProvider: EditionsDatabaseListProvider) : EditionProductsProvider {
    override fun products(callback: (List<EditionsProduct>) -> Unit) {
        MainScope().launch { callback(editionsProvider.products()) }
    }
}
