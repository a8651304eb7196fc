/*
 * Keeps the set of completed books by merging a saved server copy of the read-books list with
 * locally queued edits, and sends those edits to the server. On construction it reads the server
 * list from disk and computes the local list, and every refresh waits until that first computation
 * has set localBookCompletionsLoaded. setCompleted turns changes in the completed map into REMOVED
 * or ACTIVE edits. performRefresh queues them, merges them locally and sends them to the server. A
 * successful response replaces and saves the server list, removes the sent edits and merges again.
 * didChange fires only when the merged guid list differs from the previous one.
 */
package fi.selbenix.booklibraryui.readbookslist

import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.readinglist.sync.IdentifiedReadingListEdit
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListEdit
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListEventStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncNetworking
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncServerDiskStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncServiceKt.mergeReadingListEdits
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject

class ReadBooksListStore internal constructor(
    private val networking: ReadingListSyncNetworking,
    private val serverDiskStore: ReadingListSyncServerDiskStore,
    private val eventStore: ReadingListEventStore,
) {
    private val didChangeSubject = PublishSubject.create<Unit>()
    val didChange: Observable<Unit>
        get() = didChangeSubject
    private val disposeBag = CompositeDisposable()
    /**
     * Set to true after the first local merge. Refresh waits on it so that edits are diffed
     * against a loaded list.
     */
    private val localBookCompletionsLoaded = ProviderSingleWrapper<Boolean>()
    private var localReadBooksList: ReadingList? = null
    internal var serverReadBooksList: ReadingList? = null
        private set
    /**
     * Maps each guid to its completed flag. It is rebuilt from the merged list on every merge, so
     * only true entries survive a merge.
     */
    private var completedBooks: MutableMap<Guid, Boolean> = mutableMapOf()

    init {
        serverDiskStore.read().subscribeBy { optionalReadBooksList ->
            serverReadBooksList = optionalReadBooksList.value
            computeLocalReadBooksListAndNotify(serverReadBooksList)
        }
    }

    fun refresh() {
        refresh(null)
    }

    fun clear() {
        // Cancels pending event-store and network subscriptions first, so a late result cannot
        // repopulate the fields reset below.
        disposeBag.clear()
        serverDiskStore.save(ReadingList(emptyList()))
        eventStore.clear()

        serverReadBooksList = null
        localReadBooksList = null
        completedBooks.clear()
    }

    fun isCompleted(guid: Guid): Boolean {
        // A guid that is not in the map counts as not completed.
        return completedBooks[guid] ?: false
    }

    fun setCompleted(
        guids: Collection<Guid>,
        completed: Boolean,
    ) {
        // Snapshot of the last merged list, taken before the map changes, to serve as the baseline
        // for the diff.
        val oldCompletedBooks = localReadBooksList?.bookGuids?.toList().orEmpty()

        guids.forEach { guid ->
            completedBooks[guid] = completed
        }

        // For example, with an old list [A, B], the map {A: true, B: true} and setCompleted([B],
        // false), the new list is [A]. That yields one REMOVED edit for B and no additions.
        val newCompletedBooks = completedBooks
            .filter { it.value }
            .keys
            .toList()

        // Turn the difference between the last local list and the completed set into edits
        val additions = newCompletedBooks
            .minus(oldCompletedBooks)
            .map { newCompletion ->
                ReadingListEdit(
                    contentGuid = newCompletion,
                    newState = ReadingListEdit.NewState.ACTIVE
                )
            }

        // Removals are placed before additions, and each edit is wrapped as an
        // IdentifiedReadingListEdit before being passed on.
        val edits = oldCompletedBooks
            .minus(newCompletedBooks)
            .map { completionToRemove ->
                ReadingListEdit(
                    completionToRemove,
                    newState = ReadingListEdit.NewState.REMOVED
                )
            }
            .plus(additions)
            .map {
                IdentifiedReadingListEdit(it)
            }

        refresh(edits)
    }

    private fun computeLocalReadBooksListAndNotify(serverReadingList: ReadingList?) {
        eventStore.allEdits(null)
            .subscribe { edits ->
                computeLocalReadBooksListAndNotify(serverReadingList, edits)
            }
            .disposeIn(disposeBag)
    }

    private fun computeLocalReadBooksListAndNotify(
        serverReadingList: ReadingList?,
        edits: List<IdentifiedReadingListEdit>,
    ) {
        // The server list is null before the disk read finishes and after clear.
        val merged = mergeReadingListEdits(edits, serverReadingList)
        val mergedReadingList = ReadingList(merged)

        // Guid lists are compared in order, so a reordering also counts as a change. The first
        // merge compares against null and therefore always notifies.
        val hadNoChange = merged.map { it.guid } == localReadBooksList?.bookGuids
        localReadBooksList = mergedReadingList
        completedBooks = mergedReadingList
            .bookGuids
            .associateWith { true }
            .toMutableMap()

        localBookCompletionsLoaded.set(true)

        if (!hadNoChange) {
            didChangeSubject.onNext(Unit)
        }
    }

    /**
     * If the update fails, the edits are left in the event store. Only a successful response
     * removes them.
     */
    private fun performNetworkingUpdate(edits: List<IdentifiedReadingListEdit>) {
        networking.update(edits)
            .subscribeBy(
                onError = { error ->
                    Log.warn("Could not update read books list: $error")
                },
                onSuccess = { response ->
                    Log.debug { "Read books list updated" }
                    val readingList = response.readingList
                    serverReadBooksList = readingList
                    serverDiskStore.save(readingList)
                    eventStore.removeEdits(edits)
                    computeLocalReadBooksListAndNotify(readingList)
                }
            )
            .disposeIn(disposeBag)
    }

    private fun performRefresh(newEdits: List<IdentifiedReadingListEdit>?) {
        eventStore.allEdits(newEdits)
            .subscribe { edits ->
                computeLocalReadBooksListAndNotify(serverReadBooksList, edits)
                // The local merge runs before the network call, so observers see the change
                // without waiting for the server.
                performNetworkingUpdate(edits)
            }
            .disposeIn(disposeBag)
    }

    private fun refresh(newEdits: List<IdentifiedReadingListEdit>?) {
        // Every refresh, including the public one with no new edits, is held back until
        // localBookCompletionsLoaded has a value.
        localBookCompletionsLoaded.single
            .subscribeBy { _ ->
                performRefresh(newEdits)
            }
    }
}
