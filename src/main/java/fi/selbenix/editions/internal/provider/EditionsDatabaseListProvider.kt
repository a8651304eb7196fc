package fi.selbenix.editions.internal.provider

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionsProduct
import fi.selbenix.editions.Paginator
import fi.selbenix.rxjava.Single
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The editions catalog: one SQLite database per organization in [databaseDirPath], each fetched from
 * [editionsUrlTemplate] with "{{org}}" replaced by the organization. Created on the main thread; the
 * catalog is opened at once, so databases stored by an earlier run are read before any update.
 */
class EditionsDatabaseListProvider(
    databaseDirPath: String,
    editionsUrlTemplate: String,
    orgsFilter: List<String>,
    appdataNetworking: AppdataNetworking,
) : EditionsListProvider {
    private val mutex = Mutex()
    private val catalogDatabase = CatalogDatabase(orgsFilter, databaseDirPath, mutex)
    private val updater = CatalogDatabaseUpdater(
        orgsFilter.associateWith { editionsUrlTemplate.replace(ORG_PLACEHOLDER, it) },
        UrlAsyncFactory(appdataNetworking),
        catalogDatabase,
    )
    private val updateListeners = mutableListOf<() -> Unit>()

    init {
        try {
            catalogDatabase.open()
        } catch (e: IllegalStateException) {
            // A corrupt catalog was deleted; the next update downloads it again.
            Log.warn(e)
        }
    }

    /**
     * Runs on the main thread after each catalog update.
     */
    fun addUpdateListener(listener: () -> Unit) {
        updateListeners.add(listener)
    }

    suspend fun updateCatalog() {
        updater.update()
        updateListeners.toList().forEach { it() }
    }

    override fun update(): Single<Unit> = Single.create { emitter ->
        MainScope().launch {
            try {
                updateCatalog()
                emitter.onSuccess(Unit)
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }
    }

    fun allEditions(): Paginator = catalogDatabase.allEditions()

    fun editions(tags: List<String>?, from: Date?, until: Date?): Paginator =
        catalogDatabase.editions(tags?.map(ProductTag::fromString), from, until, null)

    fun editions(tag: String, name: String): Paginator =
        catalogDatabase.editions(name, ProductTag.fromString(tag), null)

    suspend fun edition(uuid: UUID): Edition? = read { catalogDatabase.edition(uuid) }

    suspend fun editionCounts(tags: List<String>?): Map<String, Map<String, Int>> =
        read { catalogDatabase.editionCounts(tags?.map(ProductTag::fromString)) }

    suspend fun products(): List<EditionsProduct> = read { catalogDatabase.products() }

    private suspend fun <T> read(block: () -> T): T = withContext(Dispatchers.IO) { mutex.withLock { block() } }

    companion object {
        const val ORG_PLACEHOLDER = "{{org}}"
    }
}
