/*
 * Keeps identified reading-list edits in memory and mirrors them to a JSON file. Construction
 * starts a read on the background executor. Its result arrives on the main executor, fills events
 * and sets cachedEventsLoaded. The public methods and save defer their work through that flag's
 * single. Each change replaces the whole list, and save then writes it from the background
 * executor.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.Gson

import fi.selbenix.common.Helpers
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

import java.io.File
import java.util.Date
import java.util.concurrent.Executor

internal class ReadingListEventStore(
    private val eventsFile: File,
    gson: Gson,
    private val backgroundExecutor: Executor,
    private val mainExecutor: Executor,
) {
    private var events: List<IdentifiedReadingListEdit> = emptyList()
    private val gson: Gson
    private val cachedEventsLoaded = ProviderSingleWrapper<Boolean>()

    init {
        // newBuilder leaves the passed Gson unchanged, and only this copy uses the sync Date
        // adapters.
        this.gson = gson.newBuilder()
            .registerTypeAdapter(Date::class.java, ReadingListSyncDateSerializer())
            .registerTypeAdapter(Date::class.java, ReadingListSyncDateDeserializerFactory.INSTANCE.create())
            .create()

        read().subscribeBy {
            events = it
            cachedEventsLoaded.set(true)
        }
    }

    fun allEdits(newEdits: List<IdentifiedReadingListEdit>?): Single<List<IdentifiedReadingListEdit>> {
        val singleSubject = SingleSubject.create<List<IdentifiedReadingListEdit>>()

        // A null newEdits completes with the stored list and does not save.
        cachedEventsLoaded.single.subscribeBy {
            // Example: stored [A1, B1] plus new [A2] reverses to [A2, B1, A1], and distinctBy
            // keeps [A2, B1], so the saved list runs newest first.
            val allEdits = if (newEdits != null) {

                // Reverse mapping of list to ensure that the more recent edits are evaluated first

                val dedupedEdits = (events + newEdits)
                    .reversed()
                    .distinctBy { it.edit.contentGuid }

                events = dedupedEdits
                // events changes at once, and the file write follows later.
                save(events)
                events
            } else {
                events
            }

            singleSubject.onSuccess(allEdits)
        }

        return singleSubject
    }

    fun clear() {
        cachedEventsLoaded.single.subscribeBy {
            val newEvents = emptyList<IdentifiedReadingListEdit>()
            save(newEvents)
            events = newEvents
        }
    }

    fun removeEdits(edits: List<IdentifiedReadingListEdit>) {
        cachedEventsLoaded.single.subscribeBy {
            // Data-class equality includes the UUID, so only the exact identified edits are
            // dropped.
            val filteredEvents = events.filter { !edits.contains(it) }
            save(filteredEvents)
            events = filteredEvents
        }
    }

    private fun read(): Single<List<IdentifiedReadingListEdit>> {
        val singleSubject = SingleSubject.create<List<IdentifiedReadingListEdit>>()

        backgroundExecutor.execute {
            val data = Helpers.loadStringFromDisk(eventsFile)

            // Any exception or null parse result ends as an empty list, not an error.
            val edits: IdentifiedReadingListEdits? = try {
                gson.fromJson(data, IdentifiedReadingListEdits::class.java)
            } catch (e: Exception) {
                null
            }

            mainExecutor.execute {
                singleSubject.onSuccess(edits?.edits ?: emptyList())
            }
        }

        return singleSubject
    }

    private fun save(edits: List<IdentifiedReadingListEdit>) {
        // Serializes the passed snapshot, not later reassignments of events.
        cachedEventsLoaded.single.subscribeBy {
            backgroundExecutor.execute {
                val data = gson.toJson(IdentifiedReadingListEdits(edits))
                Helpers.saveStringToDisk(eventsFile, data)
            }
        }
    }
}
