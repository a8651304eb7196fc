package fi.selbenix.booklibraryui.readinglist.sync

import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost
import fi.selbenix.booklibraryui.readinglist.ReadingListDidUpdateListener
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncServiceKt.mergeReadingListEdits
import fi.selbenix.booklibraryui.readinglist.ReadingListStore
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject

class ReadingListSyncService internal constructor(
    private val networking: ReadingListSyncNetworking,
    private val serverDiskStore: ReadingListSyncServerDiskStore,
    private val eventStore: ReadingListEventStore,
    override val readingListHost: ReadingListHost
) : ReadingListStore {
    override val readingList: ReadingList? get() = localReadingList

    /**
     * A reading list from the server, that is not yet updated with local state. This is used to
     * compute [localReadingList].
     */
    private var serverReadingList: ReadingList? = null
    /** The most up-to-date reading list based on [serverReadingList] and local state changes */
    private var localReadingList: ReadingList? = null

    private val listeners = mutableSetOf<ReadingListDidUpdateListener>()
    private val localReadingListLoaded = ProviderSingleWrapper<Boolean>()

    private val didPerformNetworkUpdateSubject = PublishSubject.create<List<Guid>>()
    val didPerformNetworkUpdate: Observable<List<Guid>> = didPerformNetworkUpdateSubject

    private val disposeBag = CompositeDisposable()

    init {
        serverDiskStore.read().subscribeBy(onSuccess = this::onServerReadingListLoaded)
    }

    override fun refresh() {
        refresh(null)
    }

    /** Computes local state from all stored edits and an optional [servedReadingList] from a server */
    private fun computeLocalReadingListAndNotify(servedReadingList: ReadingList?) {
        eventStore.allEdits(null)
            .subscribe { events -> computeLocalReadingListAndNotify(servedReadingList, events) }
            .disposeIn(disposeBag)
    }

    private fun onServerReadingListLoaded(readingListOptional: Optional<ReadingList>) {
        // Stays null when nothing was saved on disk.
        serverReadingList = readingListOptional.value
        computeLocalReadingListAndNotify(readingListOptional.value)
    }

    private fun computeLocalReadingListAndNotify(
        servedReadingList: ReadingList?,
        events: List<IdentifiedReadingListEdit>
    ) {
        // Compute the new local reading list
        val readingListItems = mergeReadingListEdits(events, servedReadingList)

        val readingList = ReadingList(readingListItems)

        // Notify listeners if the reading list changed
        val bookGuidsChanged = readingListItems.map { it.guid } == localReadingList?.bookGuids
        val previousReadingList = localReadingList
        localReadingList = readingList

        // Releases any refresh calls waiting in refresh().
        localReadingListLoaded.set(true)
        if (!bookGuidsChanged) {
            notifyListeners(readingList, previousReadingList)
        }
    }

    private fun notifyListeners(readingList: ReadingList, previousReadingList: ReadingList?) {
        // Iterates over a copy so listeners can add or remove themselves inside onUpdate.
        listeners.toSet().forEach { listener ->
            listener.onUpdate(readingList, previousReadingList, true)
        }
    }

    // region Updating the Reading List
    /**
     * Sends the [edits] to the server. On success, the returned reading list is stored, the sent
     * edits are removed and the local reading list is recomputed.
     */
    private fun performNetworkingUpdate(edits: List<IdentifiedReadingListEdit>) {
        networking.update(edits)
            .subscribeBy(
                onError = { e -> Log.warn("Could not update reading list: $e") },
                onSuccess = { response -> onNetworkUpdateResponse(response, edits) }
            )
            .disposeIn(disposeBag)
    }

    /**
     * Handles a successful update response from the server
     */
    private fun onNetworkUpdateResponse(resp: ReadingListResponse, edits: List<IdentifiedReadingListEdit>) {
        Log.debug { readingListUpdatedMessage() }
        val readingList = resp.readingList
        serverReadingList = readingList
        serverDiskStore.save(readingList)
        // Edits are dropped only after the server accepted them. On error they stay in the event
        // store and are sent again on the next refresh.
        eventStore.removeEdits(edits)
        computeLocalReadingListAndNotify(readingList)

        val readingListGuids = localReadingList?.bookGuids
        if (readingListGuids != null) didPerformNetworkUpdateSubject.onNext(readingListGuids)
    }

    private fun readingListUpdatedMessage(): String {
        return "Reading list updated"
    }

    /**
     * Loads all stored edits together with the given [events], recomputes the local reading list
     * from them and then sends the edits to the server.
     */
    private fun performRefresh(events: List<IdentifiedReadingListEdit>?) {
        // The given events are passed to the store along with the stored edits; null adds none.
        eventStore.allEdits(events)
            .subscribe(this::onEditsLoaded)
            .disposeIn(disposeBag)
    }

    private fun onEditsLoaded(edits: List<IdentifiedReadingListEdit>) {
        computeLocalReadingListAndNotify(serverReadingList, edits)
        performNetworkingUpdate(edits)
    }

    private fun refresh(newEvents: List<IdentifiedReadingListEdit>?) {
        // Waits until the first local list has been computed from the saved server list, so new
        // edits are never merged against a list that has not loaded yet.
        localReadingListLoaded.single
            .subscribeBy(onSuccess = { localReadingListLoaded -> this.onLocalReadingListLoaded(newEvents, localReadingListLoaded) })
    }

    private fun onLocalReadingListLoaded(newEvents: List<IdentifiedReadingListEdit>?, loaded: Boolean) {
        performRefresh(newEvents)
    }
    // endregion Updating the Reading List

    // region Interfacing with ReadingListStore

    override fun addListener(listener: ReadingListDidUpdateListener) {
        listeners.add(listener)
    }

    override fun clear() {
        // Disposing pending subscriptions first keeps an in-flight server response from saving a
        // list or recomputing state after the clear.
        disposeBag.clear()
        serverDiskStore.save(ReadingList(emptyList()))
        eventStore.clear()
        serverReadingList = null
        localReadingList = null
    }

    override fun removeListener(listener: ReadingListDidUpdateListener) {
        listeners.remove(listener)
    }

    /**
     * Creates appropriate edit operations (.active / .removed) for reading list diff, and updates
     * the local list, after which the edits are pushed to the server.
     */
    override fun update(newList: ReadingList, oldList: ReadingList?) {
        // A null old list counts as empty, so every guid in newList becomes an ACTIVE edit.
        val oldReadingList = oldList ?: ReadingList(emptyList())

        // Example: old [a, b] and new [b, c] give ACTIVE c and REMOVED a, while b produces no
        // edit.
        val newlyActive = newList.bookGuids.minus(oldReadingList.bookGuids).map { guid ->
            ReadingListEdit(guid, ReadingListEdit.NewState.ACTIVE)
        }
        val newlyRemoved = oldReadingList.bookGuids.minus(newList.bookGuids).map { guid ->
            ReadingListEdit(guid, ReadingListEdit.NewState.REMOVED)
        }

        // Removals come before additions in the edit list.
        val edits = (newlyRemoved + newlyActive).map { IdentifiedReadingListEdit(it) }

        refresh(edits)
    }

    // endregion Interfacing with ReadingListStore
}
