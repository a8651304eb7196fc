/*
 * Wraps ListApiReducer in a ReducerStore, so callers add, delete and refresh list items by sending
 * commands and watch the results on one merged events stream. The store starts with an empty state
 * and reads the cache at once. Each public method only sends a command, and the reducer's effects
 * do the network work.
 */
package fi.selbenix.maggio.library.bookshelflist

import android.os.Looper
import fi.selbenix.common.reducerstore.Reducer
import fi.selbenix.common.reducerstore.ReducerStore
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import fi.selbenix.maggio.library.bookshelflist.Event as ListEvent

/**
 * It is used for adding and removing items from the list.
 */
class ListApiService(
    listId: String,
    maxOperations: Int,
    networking: ListApiNetworking,
    parser: ListApiParser,
    cache: ListApiCache,
    uuidSource: () -> UUID = { UUID.randomUUID() },
    looper: Looper? = Looper.getMainLooper(),
    scheduler: Scheduler = UiScheduler.scheduler,
    disposeBag: CompositeDisposable,
) {
    sealed class Event {
        class ServiceFailure(val failure: Failure): Event()
        class StateUpdate(val old: ListApiState, val new: ListApiState): Event()
    }

    // The reducer holds the error and success streams that events merges below, so the store must
    // use this same instance.
    private val reducer = ListApiReducer(listId, maxOperations, networking, scheduler, uuidSource, cache, parser, disposeBag)

    private val store = ReducerStore(
        initialValue = ListApiState(),
        reducer = Reducer(reducer::reduce),
        requiredLooper = looper
    )
    // State updates are passed on only when the store's old and new values differ, so commands
    // that change nothing emit no StateUpdate.
    val events: Observable<ListEvent> = Observable.merge(
        reducer.errors.map { ListEvent.ServiceFailure(it) },
        reducer.succeeded.map { ListEvent.OperationSucceeded(it) },
        store.valueObservable.filter { it.old != it.new }.map { ListEvent.StateUpdate(it.old, it.new) }
    )

    val state get() = store.currentValue

    // Loads cached items at construction. No network fetch starts until update is called or an add
    // or delete succeeds.
    init {
        store.send(ListApiCommand.ReadCache)
    }

    // A null body is sent as an empty JSON object. The outcome's event carries operationId.
    fun add(itemId: String, body: JsonObject? = null, operationId: UUID? = null) {
        store.send(ListApiCommand.Add(itemId = itemId, body = body, operationId = operationId))
    }

    fun delete(itemId: String, operationId: UUID? = null) { store.send(ListApiCommand.Delete(itemId, operationId)) }

    fun update(operationId: UUID? = null) { store.send(ListApiCommand.StartUpdate(operationId)) }
}
