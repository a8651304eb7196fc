/*
 * Stores LocalItem records on disk as one JSON file per guid, named "<guid>.json" inside
 * dataDirectory. save and delete do their disk work on the background scheduler and then log the
 * outcome on the main scheduler; callers get nothing back. load reads and parses every file in the
 * directory, deletes the files of items that none of the given collections refers to, and returns
 * the rest on the main scheduler. All three paths rely on file() to map a guid to the same path.
 */
package fi.selbenix.booklibraryui.library

import com.google.gson.Gson
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor

class LocalItemStore(
    private val dataDirectory: File,
    private val gson: Gson,
    mainExecutor: Executor,
    backgroundExecutor: Executor,
) {
    private val mainScheduler: Scheduler = Schedulers.from(mainExecutor)
    private val backgroundScheduler: Scheduler = Schedulers.from(backgroundExecutor)

    private fun deleteItems(items: List<LocalItem>) {
        // The Boolean result of each delete is ignored, so a file that cannot be removed is simply
        // left in place.
        items.map { file(it.guid) }.forEach { it.delete() }
    }

    private fun file(guid: Guid): File {
        val filename = "$guid.json"
        return File(dataDirectory, filename)
    }

    fun delete(guid: Guid) {
        // The map yields the Boolean result of File.delete, which the success log reports; it is
        // false when the file does not exist.
        Single.just(guid).observeOn(backgroundScheduler)
            .map { file(guid).delete() }
            .observeOn(mainScheduler)
            .subscribeBy(onSuccess = {
                Log.debug { "Local item '$guid' deleted with success: $it" }
            })
    }

    fun load(
        guids: Collection<Guid>,
        downloadedGuids: Collection<Guid>,
        keptEditionsIds: Collection<UUID>,
        protectedGuids: Collection<Guid>,
    ): Single<List<LocalItem>> {
        return Single.fromCallable {
            // listFiles returns null when the directory is missing or cannot be read, so a load
            // then returns an empty list instead of failing.
            val metadataFiles = dataDirectory.listFiles()?.toList() ?: emptyList<File>()
            // Every file in the directory is treated as an item, and files whose contents come
            // back null are dropped.
            metadataFiles
                .mapNotNull { Helpers.loadStringFromDisk(it) }
                .mapNotNull {
                    // A file that does not parse is logged and skipped, so one bad file does not
                    // fail the whole load; such a file is also never deleted, because it never
                    // becomes an item.
                    try {
                        gson.fromJson(it, LocalItem::class.java)
                    } catch (e: Throwable) {
                        Log.warn(e)
                        null
                    }
                }
        }.map { localItems ->
            // Items not referenced by any of the given collections are removed from disk
            localItems
                .partition { localItem ->
                    (guids.contains(localItem.guid) ||
                            downloadedGuids.contains(localItem.guid) ||
                            keptEditionsIds.contains(localItem.editionsId) ||
                            protectedGuids.contains(localItem.guid) )
                }.let { split ->
                    val (keep, evictItems) = split
                    // Eviction runs inside the map on the background thread, before the result
                    // moves to the main scheduler, so stale files are already gone when the
                    // subscriber receives the kept list.
                    deleteItems(evictItems)
                    keep
                }
        }.subscribeOn(backgroundScheduler)
            .observeOn(mainScheduler)
    }

    fun save(item: LocalItem) {
        Single.just(item).observeOn(backgroundScheduler)
            .map {
                   // The existing file for this guid is overwritten, so saving the same item again
                   // replaces its earlier JSON.
                   val data = gson.toJson(item)
                   Helpers.saveStringToDisk(file(item.guid), data)
            }
            .observeOn(mainScheduler)
            .subscribeBy(onSuccess = {
                Log.debug { "Local item '$item' saved with success: $it" }
            })
    }
}
