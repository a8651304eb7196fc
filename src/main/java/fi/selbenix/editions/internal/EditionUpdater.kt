package fi.selbenix.editions.internal

import fi.selbenix.common.Log
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Brings the catalog up to date, then rereads the downloaded editions, whose data comes from it.
 */
class EditionUpdater(
    private val editionsProvider: EditionsDatabaseListProvider,
    private val onDiskEditionsProvider: OnDiskEditionsProvider,
) {
    fun updateEditions(callback: (Boolean) -> Unit) {
        MainScope().launch {
            val success = try {
                editionsProvider.updateCatalog()
                true
            } catch (e: Exception) {
                Log.warn(e)
                false
            }
            onDiskEditionsProvider.refresh { callback(success) }
        }
    }
}
