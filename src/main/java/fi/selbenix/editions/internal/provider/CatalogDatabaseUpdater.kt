/*
 * Refreshes the organization databases listed in the URL map: the catalog database is closed, one
 * OrganizationDatabaseUpdater runs concurrently for each organization that has a local database,
 * and then the catalog is reopened. The whole sequence runs under fsWriteContext. The close and
 * open calls run under the context of a new MainScope. If reopening throws IllegalStateException,
 * the full sequence runs once more before giving up.
 */
@file:JvmName("FsWriteContextKt")

package fi.selbenix.editions.internal.provider

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.withOuterScopeContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal val fsWriteContext get() = CatalogDatabaseUpdaterKt.getFsWriteContext()

internal class CatalogDatabaseUpdater(
    private val organizationURLs: Map<String, String>,
    private val requestFactory: UrlAsyncFactory,
    internal val catalogDatabase: CatalogDatabase,
) {
    internal suspend fun updateOrganizationDatabases(scope: CoroutineScope) {
        organizationURLs.entries
            .mapNotNull { (organizationTag, url) ->
                // organizations without a database are skipped
                catalogDatabase.getOrganizationDatabase(organizationTag)?.let { organizationDatabase ->
                    OrganizationDatabaseUpdater(
                        url,
                        requestFactory,
                        organizationDatabase,
                    )
                }
            }
            .map { updater ->
                Log.info("updating ${updater.url}....")
                // Each update starts right away in the caller's scope, so updates for different
                // organizations overlap; awaitAll fails with the first update failure.
                scope.async { updater.update() }
            }
            .awaitAll()
    }

    suspend fun update(allowRetry: Boolean = true): Unit = withOuterScopeContext(fsWriteContext) {
        val outerScope = MainScope()
        val outerContext = outerScope.coroutineContext

        withOuterScopeContext(outerContext) {
            catalogDatabase.close()
        }

        updateOrganizationDatabases(this)

        try {
            withOuterScopeContext(outerContext) {
                catalogDatabase.open()
            }
        } catch (e: IllegalStateException) {
            Log.error(e)

            if (allowRetry) {
                Log.debug { "Opening databases failed, updating and trying again" }
                // The nested call passes false, so at most two full close, update and open rounds
                // run.
                update(false)
            } else {
                Log.error { "Opening databases failed, giving up" }
            }
        }

        Unit
    }
}
