/*
 * Applies list commands to a copy of the list's items and pending operations, and returns the new
 * state with the effects that do the network or cache work. Add and Delete register a pending
 * operation, capped at maxOperations, and return an effect whose network result sends follow-up
 * commands: apply the change locally, drop the pending entry, then StartUpdate to fetch the whole
 * list again. StartUpdate results are written to the cache and replace the items, and ReadCache
 * fills the items from the cache. Outcomes reach listeners through the errors and succeeded
 * streams, with each failure tagged by its operation id.
 */
package fi.selbenix.maggio.library.bookshelflist

import fi.selbenix.common.Log
import fi.selbenix.common.reducerstore.Effect
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.util.UUID
import kotlinx.serialization.json.JsonObject

class ListApiReducer(
    private val listId: String,
    private val maxOperations: Int,
    private val networking: ListApiNetworking,
    private val scheduler: Scheduler = UiScheduler.scheduler,
    private val uuidSource: () -> UUID,
    private val cache: ListApiCache,
    private val bookshelfListParser: ListApiParser,
    private val disposeBag: CompositeDisposable,
) {
    /**
     * Failures from every command path, each given its operation id, or null, by publish.
     */
    private val errorPublisher: PublishSubject<Failure> = PublishSubject.create()
    val errors: Observable<Failure> = errorPublisher
    /**
     * Emitted after Add and Delete succeed on the network, and after StartUpdate succeeds only
     * when that command named an id.
     */
    private val successPublisher: PublishSubject<IdentifiableOperation> = PublishSubject.create()
    val succeeded: Observable<IdentifiableOperation> = successPublisher

    /**
     * Writes the id onto the failure object before emitting it. The id is null when a refused Add
     * or Delete, or an update, was sent without one.
     */
    private fun publish(failure: Failure, operationId: UUID?) {
        failure.operationId = operationId
        errorPublisher.onNext(failure)
    }

    fun reduce(
        state: ListApiState,
        command: ListApiCommand
    ): Pair<ListApiState, List<Effect<ListApiCommand>>> {
        // Copies items and operations into new mutable collections, so the edits below never touch
        // the state passed in and the store can compare old with new.
        var state = ListApiState(state.items.toMutableSet(), state.operations.toMutableList())
        var effects = mutableListOf<Effect<ListApiCommand>>()

        when (command) {
            is ListApiCommand.Add -> {
                // A missing body becomes an empty JSON object, so the request always has a body.
                val operation = Operation.Add(
                    list = listId,
                    item = command.itemId,
                    body = command.body ?: JsonObject(mapOf())
                )
                // Checked before anything is added. With maxOperations 2 and two pending entries,
                // a third Add is refused: it publishes TooManyOperations with the caller's id,
                // which may be null, and returns the state unchanged with no effects.
                if (state.operations.size >= maxOperations) {
                    publish(Failure.TooManyOperations(operation), command.operationId)

                    return Pair(state, effects)
                }

                // An id is generated when the caller gave none, so every accepted Add is tracked
                // and reported under some id.
                val operationId = command.operationId ?: uuidSource()
                val identifiableOperation = IdentifiableOperation(
                    operation = operation,
                    id = operationId
                )
                // The pending entry is added before the request is built, so the catch below must
                // remove it again if building fails.
                state.operations.add(identifiableOperation)
                try {
                    // Building the request can throw, for example AuthenticationNotFoundException,
                    // before any network work starts.
                    val request = networking.makeAddRequest(operation)
                    // The effect runs only when the store executes it. The call's callbacks arrive
                    // on scheduler, and its subscription goes into disposeBag. On success the item
                    // is saved locally and the pending entry dropped before the success event, and
                    // StartUpdate comes last so the fetched list replaces the local change. On
                    // error the pending entry is dropped first; a Failure is then published as it
                    // is, while any other throwable is wrapped in Unknown.
                    val effect = Effect<ListApiCommand> { function ->
                        networking
                            .add(operation, request)
                            .observeOn(scheduler)
                            .subscribeBy(
                                onSuccess = {
                                    function(ListApiCommand.SaveAdded(itemId = operation.item))
                                    function(ListApiCommand.RemoveOperation(operationId))
                                    successPublisher.onNext(identifiableOperation)
                                    // Refresh the whole list after the change
                                    function(ListApiCommand.StartUpdate())
                                },
                                onError = { throwable ->
                                    function(
                                        ListApiCommand.RemoveOperation(operationId)
                                    )
                                    publish(throwable as? Failure ?: Failure.Unknown(operation, throwable), operationId)
                                },
                            )
                            .disposeIn(disposeBag)
                    }
                    effects += effect
                } catch(exception: Exception) {
                    // Missing authentication drops the cache and asks for sign-in; any other
                    // failure to build the request is only logged, with an error event only for a
                    // caller that named the operation.
                    if (exception is AuthenticationNotFoundException) {
                        // Unlike the other branch, this one publishes even when the caller gave no
                        // id, using the id generated above.
                        cache.delete()
                        publish(Failure.AuthenticationRequired(operation), operationId)
                    } else {
                        Log.warn("Error creating operation for add: ${exception.message}")
                        // A caller that named the operation waits for its outcome.
                        command.operationId?.let { publish(Failure.Unknown(operation, exception), it) }
                    }
                    // Removes the entry registered above, so a request that was never sent leaves
                    // no pending operation.
                    state.operations.remove(identifiableOperation)
                }
            }
            is ListApiCommand.RemoveOperation -> {
                // Removes every entry with that id. An unknown id changes nothing, so this is
                // harmless after StartUpdate has already cleared the operations.
                state.operations.removeAll { it.id == command.operationId }
            }
            is ListApiCommand.SaveAdded -> {
                // Adds the item locally right after a successful add, before the fetched list
                // arrives.
                state.items.add(ListApiItem(command.itemId))
            }
            is ListApiCommand.Delete -> {
                // Follows the same limit, id and pending-entry steps as Add; only the request and
                // the follow-up command differ.
                val operation = Operation.Delete(
                    list = listId,
                    item = command.itemId
                )
                if (state.operations.size >= maxOperations) {
                    publish(Failure.TooManyOperations(operation), command.operationId)

                    return Pair(state, effects)
                }

                val operationId = command.operationId ?: uuidSource()
                val identifiableOperation = IdentifiableOperation(
                    operation = operation,
                    id = operationId
                )
                state.operations.add(identifiableOperation)
                try {
                    val request = networking.makeDeleteRequest(operation)
                    // Success sends RemoveDelete to drop the item locally, then removes the
                    // pending entry, emits success and fetches the list again. Errors are handled
                    // as for Add.
                    val effect = Effect<ListApiCommand> { function ->
                        networking
                            .delete(operation, request)
                            .observeOn(scheduler)
                            .subscribeBy(
                                onSuccess = {
                                    function(
                                        ListApiCommand.RemoveDelete(itemId = operation.item)
                                    )
                                    function(ListApiCommand.RemoveOperation(operationId))
                                    successPublisher.onNext(identifiableOperation)
                                    // Refresh the whole list after the change
                                    function(ListApiCommand.StartUpdate())
                                },
                                onError = { throwable ->
                                    function(
                                        ListApiCommand.RemoveOperation(operationId)
                                    )
                                    publish(throwable as? Failure ?: Failure.Unknown(operation, throwable), operationId)
                                },
                            )
                            .disposeIn(disposeBag)
                    }
                    effects += effect
                } catch(exception: Exception) {
                    // Every exception here, including missing authentication, is only logged, with
                    // an error event only for a caller that named the operation; the cache is left
                    // as it is.
                    Log.warn("Error creating operation for delete: ${exception.message}")
                    command.operationId?.let {
                        publish(if (exception is AuthenticationNotFoundException) Failure.AuthenticationRequired(operation) else Failure.Unknown(operation, exception), it)
                    }
                    // As for Add, the operation that was never sent is removed from the pending
                    // list.
                    state.operations.remove(identifiableOperation)
                }
            }
            is ListApiCommand.RemoveDelete -> {
                // Removes the item after a successful delete; an item that is not in the set
                // leaves it unchanged.
                state.items.remove(ListApiItem(command.itemId))
            }
            is ListApiCommand.StartUpdate -> {
                // Fetches the whole list. This is not counted against maxOperations and adds no
                // pending entry.
                try {
                    val request = networking.makeGetAllRequest()
                    // On success the raw response is cached first, then the parsed items for
                    // listId replace the current set. A success event is sent only for a caller
                    // that named the update, while failures are always published, with a null id
                    // if none was given.
                    val effect = Effect<ListApiCommand> { function ->

                        networking
                            .getAll(request)
                            .observeOn(scheduler)
                            .subscribeBy(
                                onSuccess = { dataContainer ->
                                    function(ListApiCommand.Cache(dataContainer.rawData))
                                    val items = dataContainer
                                        .listApiData
                                        .mapToItem(listId)
                                        .toSet()
                                    function(ListApiCommand.UpdateWithItems(items))
                                    command.operationId?.let { successPublisher.onNext(IdentifiableOperation(Operation.GetAll, it)) }
                                },
                                onError = { throwable ->
                                    publish(throwable as? Failure ?: Failure.Unknown(Operation.GetAll, throwable), command.operationId)
                                },
                            ).disposeIn(disposeBag)
                    }
                    effects += effect
                } catch (exception: Exception) {
                    Log.warn("Error creating operation for get all: ${exception.message}")
                    // Missing authentication also wipes local state: the cache, the items and all
                    // pending operations. Later RemoveOperation commands from calls still in
                    // flight then find nothing to remove.
                    if (exception is AuthenticationNotFoundException) {
                        cache.delete()
                        state.items.clear()
                        state.operations.clear()
                    }
                    // A caller that named the update waits for its outcome.
                    command.operationId?.let {
                        publish(if (exception is AuthenticationNotFoundException) Failure.AuthenticationRequired(Operation.GetAll) else Failure.Unknown(Operation.GetAll, exception), it)
                    }
                }
            }
            is ListApiCommand.UpdateWithItems -> {
                // Replaces the whole set rather than merging, so items added locally but absent
                // from the fetched or cached data disappear.
                state.items = command.items.toMutableSet()
            }
            is ListApiCommand.Cache -> {
                // Writes to the cache directly during reduce and leaves the state unchanged.
                cache.cache(command.data)
            }
            is ListApiCommand.ReadCache -> {
                try {
                    // Reads the cache asynchronously, parses it with bookshelfListParser and
                    // replaces the items with what it holds for listId.
                    val effect = Effect<ListApiCommand> { function ->
                        cache.read()
                            .observeOn(scheduler)
                            .subscribeBy(
                                onSuccess = {
                                    val dataContainer = bookshelfListParser.parse(it)
                                    val items = dataContainer
                                        .mapToItem(listId)
                                        .toSet()
                                    function(ListApiCommand.UpdateWithItems(items))
                                },
                            ).disposeIn(disposeBag)
                    }
                    effects += effect
                } catch(exception: Exception) {
                    Log.warn("Error reading cache: ${exception.message}")
                }
            }
        }

        // Every branch that does not return early ends here with the copied state and any effects.
        return Pair(state, effects)
    }
}
