/*
 * Builds reducer-store effects that talk to a position-sync server: reading stored positions,
 * registering a user and a device, and uploading positions. Each effect runs a Single or
 * Completable through the token-aware download wrapper and turns the outcome into
 * PositionSyncCommand messages sent back to the store. Request objects come from a factory whose
 * base URL can be changed at runtime, and all JSON goes through the shared Gson instance.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.Gson
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.reducerstore.Effect
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.Completable
import fi.selbenix.rxjava.Single
import java.net.URL
import java.util.Objects

class PositionSyncNetworking(
    baseURL: URL,
    urlDownloadFactory: UrlDownloadFactory,
    downloadQueue: IUrlDownloadQueue,
    private val gson: Gson,
    tokenProvider: TokenProvider,
) {

    private val downloadFactory = NetworkingDownloadFactory(baseURL, urlDownloadFactory)
    private val tokenProviderDownload = TokenProviderDownload(tokenProvider, downloadQueue)

    val baseURL: URL
        get() = downloadFactory.baseURL

    /**
     * Changes the shared factory in place, so requests built after this call use the new base, and
     * the baseURL getter reads the same value.
     */
    fun setBaseURL(baseURL: URL) {
        downloadFactory.baseURL = baseURL
    }

    /**
     * On success the store gets the parsed positions with the server's etag, plus the raw response
     * text. Any failure, including an empty body, arrives as ReportError.
     */
    fun readFromServer(userKey: String, deviceKey: String?) =
        Effect { send: (PositionSyncCommand) -> Unit ->
            readPositionsSingle(userKey, deviceKey).subscribeBy(
                onError = { t -> send(ReportError(t)) },
                onSuccess = { r -> send(UpdateWithServerState(ServerState(r.contentPositions, r.etag), r.response)) },
            )
        }

    /**
     * The device ID is sent in the request's userKey field, and the store receives the deviceKey
     * from the response.
     */
    fun registerDevice(deviceID: String) =
        Effect { send: (PositionSyncCommand) -> Unit ->
            registerDeviceSingle(DeviceRegistrationRequest(userKey = deviceID)).subscribeBy(
                onError = { t -> send(ReportError(t)) },
                onSuccess = { r -> send(UpdateDevice(r.deviceKey)) },
            )
        }

    fun registerUser() =
        Effect { send: (PositionSyncCommand) -> Unit ->
            registerUserSingle().subscribeBy(
                onError = { t -> send(ReportError(t)) },
                onSuccess = { r -> send(UpdateUser(r.userKey)) },
            )
        }

    /**
     * On failure the store gets ReportError, then UploadFailed, then ReadFromServer. On success
     * the upload list is cleared before the read is requested.
     */
    fun uploadPositions(uploadList: List<UploadablePosition>) =
        Effect { send: (PositionSyncCommand) -> Unit ->
            Completable.merge(
                uploadList.map {
                    uploadPositionCompletable(it)
                }
            ).subscribeBy(
                onError = {
                    send(ReportError(it))
                    send(UploadFailed)
                    // Read from server also after a failed upload.
                    send(ReadFromServer)
                },
                onComplete = {
                    send(ClearUploadList)
                    send(ReadFromServer)
                },
            ).ignoreDisposable()
        }

    /**
     * Every request, including registrations and uploads, goes through the token wrapper with
     * READING_POSITION_OPERATION as the trigger.
     */
    private fun download(downloadProvider: () -> URLDownload): Single<URLDownload> =
        tokenProviderDownload.perform(downloadProvider, TokenProvider.TokenRequestTrigger.READING_POSITION_OPERATION)

    private fun readPositionsSingle(userKey: String, deviceKey: String?) =
        download { downloadFactory.remotePositions(userKey, deviceKey) }
            .map {
                val strResponse = it.responseAsUTF8String
                // An empty body is raised as an error, so it reaches onError instead of producing
                // a response without positions.
                if (strResponse.isNotEmpty()) {
                    val positions = gson.fromJson(strResponse, ContentPositions::class.java)
                    ContentPositionsResponse(
                        Objects.requireNonNull(positions),
                        strResponse,
                        it.etag,
                    )
                } else {
                    error("no content")
                }
            }

    private fun registerDeviceSingle(request: DeviceRegistrationRequest): Single<DeviceRegistrationResponse> =
        try {
            // Serialization runs eagerly, so any exception is logged and wrapped in Single.error
            // to reach subscribers as a normal stream error.
            registerDeviceSingle(gson.toJson(request))
        } catch (e: Exception) {
            Log.warn(e)

            Single.error(e)
        }

    private fun registerDeviceSingle(json: String) =
        download { downloadFactory.registerDevice(json) }
            .map { gson.fromJson(it.responseAsUTF8String, DeviceRegistrationResponse::class.java) }

    private fun registerUserSingle() =
        download { downloadFactory.registerUser() }
            .map { gson.fromJson(it.responseAsUTF8String, UserRegistrationResponse::class.java) }

    private fun uploadPositionCompletable(uploadablePosition: UploadablePosition): Completable =
        try {
            // The same eager-serialization guard as registration, so one bad item fails its
            // Completable instead of throwing during the merge setup.
            uploadPositionCompletable(gson.toJson(uploadablePosition))
        } catch (e: Exception) {
            Log.warn(e)

            Completable.error(e)
        }

    /**
     * The response body is discarded, and only success or failure of the request matters.
     */
    private fun uploadPositionCompletable(json: String) =
        download { downloadFactory.uploadPosition(json) }
            .ignoreElement()
}
