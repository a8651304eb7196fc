/*
 * Turns each streak list's ListApiService into suspend calls that return StreakBackendResult.
 * Every load or put gets a fresh operation id and subscribes to the service's events. It then
 * starts the operation and suspends until a success or failure event carrying that same id
 * arrives. After a successful update, load reads the items from the service's current state. The
 * companion builds services whose cache persistence keeps nothing.
 */
package fi.selbenix.maggio.library.streak

import android.os.Looper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.bookshelflist.Event
import fi.selbenix.maggio.library.bookshelflist.Failure
import fi.selbenix.maggio.library.bookshelflist.ListApiCache
import fi.selbenix.maggio.library.bookshelflist.ListApiCachePersistence
import fi.selbenix.maggio.library.bookshelflist.ListApiNetworking
import fi.selbenix.maggio.library.bookshelflist.ListApiParser
import fi.selbenix.maggio.library.bookshelflist.ListApiService
import java.util.UUID
import kotlin.coroutines.resume
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.JsonObject

class StreakListApiBackend(
    private val services: Map<StreakList, ListApiService>,
    private val uuidSource: () -> UUID = { UUID.randomUUID() },
) : StreakListBackend {
    init {
        // Set equality means every StreakList entry must have a service, so the getValue lookup in
        // service() cannot fail later.
        require(services.keys == StreakList.entries.toSet()) {
            "StreakListApiBackend needs a service for every list"
        }
    }

    override suspend fun load(list: StreakList): StreakBackendResult<List<StreakRemoteItem>> {
        val service = service(list)
        // A failed update is passed through unchanged; only on success are the service's state
        // items copied into StreakRemoteItem values.
        return when (val result = service.perform { service.update(it) }) {
            is StreakBackendResult.Success -> StreakBackendResult.Success(
                service.state.items.map { StreakRemoteItem(it.id, it.properties) },
            )
            is StreakBackendResult.Failure -> result
        }
    }

    override suspend fun put(list: StreakList, listId: String, date: JsonObject?): StreakBackendResult<Unit> {
        // An empty id is refused before any service is touched, as a Rejected error wrapping
        // IllegalArgumentException.
        if (listId.isEmpty()) {
            return StreakBackendResult.Failure(StreakBackendError.Rejected(IllegalArgumentException("Empty item ID")))
        }
        val service = service(list)
        // Put failures go through toStreakPutError instead of the default toStreakError mapping.
        return service.perform(StreakListApiBackendKt::toStreakPutError) { service.add(listId, date, it) }
    }

    private fun service(list: StreakList) = services.getValue(list)

    // Starts the operation under a fresh id and suspends until the service reports its outcome.
    private suspend fun ListApiService.perform(
        toError: (Failure) -> StreakBackendError = StreakListApiBackendKt::toStreakError,
        operation: (UUID) -> Unit,
    ): StreakBackendResult<Unit> {
        // The id comes from the injected uuidSource, which defaults to a random UUID.
        val operationId = uuidSource()
        return suspendCancellableCoroutine { continuation ->
            val subscription = CompositeDisposable()
            // Cancelling the caller drops the event subscription.
            continuation.invokeOnCancellation { subscription.dispose() }
            subscription.add(
                events.subscribeBy {
                    when (it) {
                        is Event.OperationSucceeded -> if (it.operation.id == operationId) {
                            subscription.dispose()
                            continuation.resume(StreakBackendResult.Success(Unit))
                        }
                        is Event.ServiceFailure -> if (it.error.operationId == operationId) {
                            subscription.dispose()
                            continuation.resume(StreakBackendResult.Failure(toError(it.error)))
                        }
                        is Event.StateUpdate -> Unit
                    }
                },
            )
            // The operation starts only after the subscription exists, so its outcome cannot be
            // emitted before anyone is listening.
            operation(operationId)
        }
    }

    companion object {
        /**
         * Builds a service for one list, passing MaxRetries (10) as maxOperations and defaulting
         * to the main looper.
         */
        fun makeListService(
            listIdentifier: String,
            listApiNetworking: ListApiNetworking,
            listApiParser: ListApiParser,
            disposeBag: CompositeDisposable,
            mainLooper: Looper = Looper.getMainLooper(),
        ): ListApiService =
            ListApiService(
                listId = listIdentifier,
                maxOperations = MaxRetries,
                networking = listApiNetworking,
                parser = listApiParser,
                // The streak lists are not cached: nothing is kept and nothing is read back.
                cache = ListApiCache(object : ListApiCachePersistence {
                    override fun save(data: String) {}
                    override fun delete() {}
                    override fun read(): String? = null
                }),
                looper = mainLooper,
                disposeBag = disposeBag,
            )

        private const val MaxRetries = 10
    }
}
