/*
 * Keeps the entitlement token held by tokenGateway up to date and tells subscribers about each
 * outcome through subjects. Every refresh method goes through startNetworkUpdate, which launches
 * at most one coroutine at a time and tracks it in currentEntitlementsRefresh. That coroutine gets
 * a request token, then either calls fetchEntitlements or clears everything. fetchEntitlements
 * turns the HTTP status into a Result. It then stores analytics data, emits ad data and saves the
 * token, or emits a Failure. jwt and currentEntitlements read whatever token was stored last.
 */
package fi.selbenix.maggio.library.entitlements

import com.google.gson.Gson
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleEmitter
import fi.selbenix.rxjava.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class EntitlementsProvider(private val endpoint: EntitlementsEndpoint,
                           private val downloadFactory: UrlAsyncFactory,
                           private val tokenGateway: TokenGateway,
                           private val purchasedProductsGateway: PurchasedProductsGateway,
                           private val requestAuthenticationTokenProvider: suspend () -> String?,
                           private val gson: Gson,
                           private val entitlementsAnalyticsDataStore: EntitlementsAnalyticsDataStore,
                           private val allowNetworkUpdate: () -> Boolean,
                           private val scope: CoroutineScope) {

    val adData: Map<*, *>? = null

    /**
     * Non-null while a refresh coroutine is running. The coroutine sets it back to null itself, so
     * it acts as the single-refresh guard.
     */
    private var currentEntitlementsRefresh: Job? = null

    private val adDataPublisher = PublishSubject.create<Map<*, *>>()
    private val analyticsDataPublisher = PublishSubject.create<Map<String, Any>>()
    private val unauthorizedResponsePublisher = PublishSubject.create<Unit>()
    private val entitlementsUpdatePublisher = PublishSubject.create<EntitlementsUpdate>()

    val adDataObservable: Observable<Map<*, *>>
        get() = adDataPublisher
    /**
     * Failures are filtered out, so errors never reach this stream. A Success with a null token,
     * as produced by clearEntitlements, emits an empty Optional.
     */
    val jwtObservable = entitlementsUpdatePublisher
            .filter { it is EntitlementsUpdate.Success }
            .map { Optional((it as? EntitlementsUpdate.Success)?.jwt) }
    val analyticsDataObservable: Observable<Map<String, Any>> = analyticsDataPublisher
    val unauthorizedResponseObservable: Observable<Unit> = unauthorizedResponsePublisher
    val entitlementsUpdate: Observable<EntitlementsUpdate> = entitlementsUpdatePublisher

    val analyticsData: Map<*, *>?
        get() = entitlementsAnalyticsDataStore.getAnalyticsData()

    val currentEntitlements: List<String>
        get() {
            // The stored token is decoded on every read. With no token, or no entitlements in it,
            // the result is an empty list.
            val jwt = jwt
            return if (jwt != null) {
                val entitlements = Jwt(jwt).entitlements
                if (entitlements != null) {
                    return entitlements
                }
                emptyList()
            } else emptyList()

        }

    val jwt: String?
        get() = tokenGateway.getToken()

    /**
     * Resumes once the launched refresh has finished. If a refresh is already running,
     * startNetworkUpdate returns false and this resumes at once, without waiting for that refresh.
     */
    suspend fun forceRefreshEntitlements() {
        suspendCoroutine<Unit> { cont ->
            val single = Single.create<Unit> { emitter ->
                if (!startNetworkUpdate(true, emitter)) {
                    emitter.onSuccessIfNotDisposed(Unit)
                }
            }
            single.subscribeBy(onSuccess = { cont.resume(Unit) })

        }
    }

    /**
     * Returns false when allowNetworkUpdate refuses or when a refresh is already in progress.
     * Otherwise it returns true.
     */
    fun refreshEntitlementsIgnoringExpiry(): Boolean {
        return startNetworkUpdate(false)
    }

    /**
     * Bypasses allowNetworkUpdate and discards whether a refresh actually started.
     */
    fun refreshEntitlementsIgnoringExpiryAndBackgroundState() {
        startNetworkUpdate(true)
    }

    /**
     * Single.create runs its block on each subscription, so every subscribe tries to start a
     * refresh. The Single succeeds immediately when no refresh could be started.
     */
    fun refreshEntitlementsIgnoringExpiryWithCallback(): Single<Unit> {
        return Single.create<Unit> { emitter ->
            if (!startNetworkUpdate(true, emitter)) {
                emitter.onSuccessIfNotDisposed(Unit)
            }
        }
    }

    private fun startNetworkUpdate(ignoreAllowNetworkUpdate: Boolean, callback: SingleEmitter<Unit>? = null): Boolean {
        if (!ignoreAllowNetworkUpdate) {
            if (!allowNetworkUpdate()) {
                return false
            }
        }

        // Products are kept only when the list is non-empty and the endpoint uses POST. Otherwise
        // the value is null, and a missing request token then leads to clearing rather than
        // fetching.
        val purchasedProducts = purchasedProductsGateway.purchasedProducts?.takeIf {
            !it.isEmpty() && endpoint.method == URLDownload.RequestMethod.POST
        }

        // Only one refresh runs at a time
        if (currentEntitlementsRefresh == null) {
            // Chooses what to do from the request token. A non-null token fetches with it. A null
            // token with products fetches anonymously with those products. Anything else clears
            // the entitlements.
            currentEntitlementsRefresh = scope.launchWithOuterScope {
                requestAuthenticationTokenProvider()
                        ?.let {
                            fetchEntitlements(it, purchasedProducts)
                        }
                        ?: if (purchasedProducts != null) {
                            fetchEntitlements(null, purchasedProducts)
                        } else {
                            clearEntitlements()
                        }
                // Reset before the callback fires, so code reacting to the callback can start a
                // new refresh without being rejected by the guard.
                currentEntitlementsRefresh = null

                if (callback != null) {
                    callback.onSuccessIfNotDisposed(Unit)
                }
            }

            return true
        }

        return false
    }

    private fun notifyListenersOfSuccess() {
        entitlementsUpdatePublisher.onNext(EntitlementsUpdate.Success(tokenGateway.getToken()))

        // Re-read from the store that fetchEntitlements or clearEntitlements has just written.
        // Only entries whose key is a String are passed on.
        val data = analyticsData
        if (data != null) {

            val typedData = data.mapNotNull { entry ->
                (entry.key as? String)?.let { key ->
                    key to entry.value!!
                }
            }.toMap()

            analyticsDataPublisher.onNext(typedData)
        }
    }

    private fun notifyListenersOfError(exception: Exception) {
        entitlementsUpdatePublisher.onNext(EntitlementsUpdate.Failure(exception))
    }

    private fun updateTokenAndNotifyListeners(token: String?) {
        // The token is stored before notifying, so subscribers that read jwt see the new value.
        tokenGateway.setToken(token)
        notifyListenersOfSuccess()
    }

    /**
     * Public reset: clears the stored analytics data, emits an empty ad map, and stores a null
     * token, which is announced as a Success.
     */
    fun clearEntitlements() {
        entitlementsAnalyticsDataStore.setAnalyticsData(null)
        adDataPublisher.onNext(emptyMap<Any, Any>())
        updateTokenAndNotifyListeners(null)
    }

    private suspend fun fetchEntitlements(requestAuthenticationToken: String?,
                                          purchasedProducts: InAppPurchaseDescriptions?) {
        // Always sends a JSON content type and adds a Bearer header only when a token is present.
        // The body is the products' JSON, and only for POST.
        val request = UrlDownloadRequest(
                url = endpoint.url,
                method = endpoint.method,
                headers = mutableMapOf<String, String>().apply {
                    put("Content-Type", "application/json")
                    if (requestAuthenticationToken != null) {
                        put("Authorization", "Bearer $requestAuthenticationToken")
                    }
                },

                bytesToUpload = purchasedProducts?.takeIf {
                    endpoint.method == URLDownload.RequestMethod.POST
                }?.let {
                    it.jsonRepresentation()?.toByteArray()
                }

        )

        // Any throw from the download becomes a null memory, which falls to the else branch as
        // "Request failed with an exception".
        val memory = try {
            downloadFactory.makeMemory(request)
        } catch (e: Throwable) {
            Log.warn(e)
            null
        }

        // Only a 200 can succeed. Parse errors on a 200 are reported along with the raw body and
        // then treated as a failure.
        val result = when (memory?.statusCode) {
            200 -> try {
                val bytes = memory.bytes
                val json = String(bytes)
                Result.success(gson.fromJson(json, EntitlementsResponse::class.java))
            } catch (error: Exception) {
                val bytes = memory.bytes
                val json = String(bytes)

                RichieErrorReporting.sendErrorReport(
                        title = "Entitlements parsing failed",
                        message = "Extra info",
                        additionalData = mapOf(
                                "Response body" to json,
                                "Exception message" to error.message,
                                "Exception class" to error.javaClass.name
                        )
                )

                Result.failure(error)
            }
            401 -> {
                val logout = memory.responseHeader("richie-logout")
                // The check matches any value that contains the character 1, so both "1" and "10"
                // signal a logout.
                if (logout?.contains("1") == true) {
                    unauthorizedResponsePublisher.onNext(Unit)
                }

                Result.failure(Exception("HTTP 401 received"))
            }
            413 -> {
                val bodySize = request.bytesToUpload?.size?.toString() ?: "0"
                // Estimates header size as the total length of keys and values. Without auth that
                // is 12 for "Content-Type" plus 16 for "application/json", giving 28.
                val headerSize = request.headers?.let { headers ->
                    headers.keys.map { it.length }.sum() + headers.values.map { it.length }.sum()
                } ?: 0

                RichieErrorReporting.sendErrorReport(
                        title = "Entitlements endpoint responded with 'HTTP 413 Payload Too Large'",
                        message = "Response",
                        additionalData = mapOf("Body size" to bodySize,
                                "Header size (estimate)" to headerSize.toString())
                )

                Result.failure(Exception("HTTP 413 received"))
            }
            else -> {
                memory?.let {
                    Result.failure(Exception("Non-200 response: " + it.statusCode))
                } ?: Result.failure(Exception("Request failed with an exception"))
            }
        }

        if (result.isSuccess) {
            val response = result.getOrNull()
            // Gson can yield a null response, for example from an empty body. In that case
            // analytics and token are stored as null and ad data is emitted as an empty map.
            entitlementsAnalyticsDataStore.setAnalyticsData(response?.analyticsData)
            adDataPublisher.onNext(response?.adData ?: emptyMap<Any, Any>())
            updateTokenAndNotifyListeners(response?.token)
        } else {
            val throwable = result.exceptionOrNull()
            Log.warn(throwable)
            // On failure the stored token and analytics data are left unchanged. Only a Failure is
            // emitted.
            throwable?.let { notifyListenersOfError(it as Exception) }
        }
    }
}
