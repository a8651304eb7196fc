/*
 * Turns list operations into HTTP requests through the API object, runs them with the request
 * factory, and converts each response into a Single result. Callers first build a request with the
 * matching make method and then pass it to getAll, add or delete. Each path maps failures the same
 * way: transport errors become NetworkError, any status other than 200 becomes BadStatus, and only
 * getAll can produce BadData, when its body cannot be parsed.
 */
package fi.selbenix.maggio.library.bookshelflist

import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.rxjava.Single

class ListAPINetworking(
    private val api: ListAPI,
    private val requestFactory: URLSingleFactory,
    private val bookshelfListParser: ListAPIParser
) {

    fun makeGetAllRequest(): URLDownloadRequest {
        return api.getAllRequest()
    }

    fun makeAddRequest(add: Operation.Add): URLDownloadRequest {
        return api.addRequest(add.list, add.item, add.body)
    }

    fun makeDeleteRequest(delete: Operation.Delete): URLDownloadRequest {
        return api.deleteRequest(delete.list, delete.item)
    }

    /**
     * The error mapping sits upstream of flatMap, so only transport errors become NetworkError,
     * and the BadData or BadStatus errors raised inside flatMap pass through unwrapped.
     */
    fun getAll(request: URLDownloadRequest): Single<ListAPIDataContainer> {
        return requestFactory.makeMemorySingle(request)
            .onErrorResumeNext { Single.error(Failure.NetworkError(Operation.GetAll, it)) }
            .flatMap { listResponse ->
                if (listResponse.statusCode == 200) {
                    // Any exception from decoding or parsing is caught and reported as BadData,
                    // and the decoded text is kept alongside the parsed list.
                    try {
                        val listBody = listResponse.bytes.decodeToString()
                        val remoteList = bookshelfListParser.parse(listBody)

                        val result = ListAPIDataContainer(
                            remoteList = remoteList,
                            rawRemoteList = listBody
                        )
                        return@flatMap Single.just(result)
                    } catch (parsingException: Exception) {
                        return@flatMap Single.error(
                            Failure.BadData(
                                Operation.GetAll,
                                parsingException
                            )
                        )
                    }
                } else {
                    return@flatMap Single.error(
                        Failure.BadStatus(
                            Operation.GetAll,
                            listResponse.statusCode
                        )
                    )
                }
            }
    }

    /**
     * The response body is ignored, and the Add itself goes into each failure so the caller can
     * tell which list and item failed.
     */
    fun add(add: Operation.Add, request: URLDownloadRequest): Single<Unit> {
        return requestFactory.makeMemorySingle(request)
            .onErrorResumeNext { Single.error(Failure.NetworkError(add, it)) }
            .flatMap { addResponse ->
                if (addResponse.statusCode == 200) {
                    Single.just(Unit)
                } else {
                    Single.error<Unit>(Failure.BadStatus(add, addResponse.statusCode))
                }
            }
    }

    /**
     * Follows the same pattern as add: only status 200 succeeds, and the Delete operation is
     * attached to every failure.
     */
    fun delete(delete: Operation.Delete, request: URLDownloadRequest): Single<Unit> {
        return requestFactory.makeMemorySingle(request)
            .onErrorResumeNext { Single.error(Failure.NetworkError(delete, it)) }
            .flatMap { deleteResponse ->
                if (deleteResponse.statusCode == 200) {
                    Single.just(Unit)
                } else {
                    Single.error<Unit>(Failure.BadStatus(delete, deleteResponse.statusCode))
                }
            }
    }
}
