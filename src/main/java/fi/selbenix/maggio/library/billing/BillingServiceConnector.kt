/*
 * Wraps one Play Billing client connection and makes every billing operation wait for its setup
 * result. The constructor builds the client, starts the connection and records the first final
 * setup outcome in a SingleSubject. Each instance operation reads the current client, returns
 * early if it was disposed, and then chains its work behind that subject. Purchase fetching and
 * product details report through callback objects, while purchases and subscription updates
 * produce a Boolean Single. The external-offer calls run suspend code in the given scope and retry
 * on network and service codes.
 */
package fi.selbenix.maggio.library.billing

import android.app.Activity
import android.content.Context
import android.net.Uri

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingProgramReportingDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.LaunchExternalLinkParams
import com.android.billingclient.api.LaunchExternalLinkResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.createBillingProgramReportingDetails
import com.android.billingclient.api.isBillingProgramAvailable

import fi.selbenix.common.Log
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.billing.operations.fetchAllPurchases as fetchAllPurchasesOf
import fi.selbenix.maggio.library.billing.operations.FetchAllPurchasesResult
import fi.selbenix.maggio.library.billing.operations.ProductDetailsUpdate
import fi.selbenix.maggio.library.billing.operations.StartPurchase
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

import java.util.ArrayList
import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Purchase updates from the client go straight to purchasesUpdatedListener and never pass through
 * this class.
 */
class BillingServiceConnector(
    context: Context,
    private val scope: CoroutineScope,
    purchasesUpdatedListener: PurchasesUpdatedListener,
) {
    companion object {
        const val TYPE_INAPP = "inapp"
        const val TYPE_SUBS = "subs"

        // Billing program used both for the external link and its reporting details
        private const val BILLING_PROGRAM = 1

        /**
         * These codes count as temporary. During setup they leave the connection pending, and in
         * performWithRetry they cause another attempt instead of being returned.
         */
        private val RETRIABLE_RESPONSE_CODES = setOf(
            BillingClient.BillingResponseCode.NETWORK_ERROR,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
        )

        /**
         * The key under which the distribution server takes purchases of this product type, as
         * restored purchases are sent: "singles" and "subscriptions"; null for another type.
         */
        @JvmStatic
        fun getDistKeyForType(type: String?): String? = when (type) {
            TYPE_INAPP -> "singles"
            TYPE_SUBS -> "subscriptions"
            else -> null
        }
    }

    /**
     * Set to null by dispose. Each operation reads it once into a local, so its queued work keeps
     * the client it saw even if dispose runs later.
     */
    private var billingClient: BillingClient? = null
    /**
     * Resolved with Unit when setup returns OK, or with an error on a code not in
     * RETRIABLE_RESPONSE_CODES. It stays pending while only retriable codes arrive. It is assigned
     * in init and never cleared here.
     */
    private var serviceConnectionInitialized: SingleSubject<Unit>? = null

    init {
        val subject = SingleSubject.create<Unit>()
        this.serviceConnectionInitialized = subject
        val builder: BillingClient.Builder = BillingClient.newBuilder(context).apply {
            enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            enableAutoServiceReconnection()
            enableExternalOffer()
        }
        builder.setListener(purchasesUpdatedListener)
        val localBillingClient = builder.build()
        localBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.debug("")
            }
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only the first final result counts, so a later setup callback, such as one after
                // a reconnection, cannot complete the subject twice.
                if (subject.hasValue() || subject.hasThrowable()) {
                    return
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    subject.onSuccess(Unit)
                } else if (billingResult.responseCode in RETRIABLE_RESPONSE_CODES) {
                    Log.warn {
                        "Billing client setup failed transiently. Code: ${billingResult.responseCode}, message: ${billingResult.debugMessage}. Awaiting auto-reconnection."
                    }
                } else {
                    Log.warn {
                        "Billing client did not setup successfully. Code: ${billingResult.responseCode}, message: ${billingResult.debugMessage}"
                    }
                    // Fails every operation queued on the subject. Callback-based ones report
                    // failure, getExternalTransactionToken and launchExternalLink error, and the
                    // purchase calls return false.
                    subject.onError(IllegalStateException("Billing setup failed with code ${billingResult.responseCode}"))
                }
            }
        })
        billingClient = localBillingClient
    }

    fun dispose() {
        // After this, every operation sees a null client and returns early. Work already queued
        // behind the subject still holds its captured client.
        billingClient?.endConnection()
        billingClient = null
    }

    /**
     * Fetches all purchases once the billing service is connected.
     */
    fun fetchAllPurchases(result: FetchAllPurchasesResult) {
        val client: BillingClient? = billingClient
        if (client == null) {
            Log.warn("Billing service not active.")
            return
        }

        // If the subject were null, nothing would be reported to result. It is assigned in init
        // and never cleared in this class.
        val subscription: SingleSubject<Unit>? = serviceConnectionInitialized
        if (subscription != null) {
            subscription.subscribeBy(
                onError = { error: Throwable ->
                    Log.error(error)
                    result.fetchFailed()
                },
                onSuccess = { fetchAllPurchasesOf(client, result) },
            )
        }
    }

    fun getExternalTransactionToken(): Single<String> {
        val client = billingClient
        if (client == null) {
            return Single.error(IllegalStateException("Billing client is not ready"))
        }
        // flatMap defers the token fetch until setup is OK; a setup error becomes the Single's
        // error.
        return serviceConnectionInitialized?.flatMap { _ ->
            scope.coroutineSingle { fetchExternalTransactionToken(client) }
        } ?: Single.error(IllegalStateException("Service connection is broken"))
    }

    fun launchExternalLink(activity: Activity, externalLinkUrl: String): Single<Unit> {
        val client: BillingClient? = billingClient
        if (client == null) {
            Log.warn("Billing service not active.")
            return Single.error(IllegalStateException("Billing service not active"))
        }
        return serviceConnectionInitialized?.flatMap { _ ->
            scope.coroutineSingle {
                val params = LaunchExternalLinkParams.newBuilder()
                    .setBillingProgram(BILLING_PROGRAM)
                    .setLinkUri(Uri.parse(externalLinkUrl))
                    .setLinkType(LaunchExternalLinkParams.LinkType.LINK_TO_DIGITAL_CONTENT_OFFER)
                    .setLaunchMode(2)
                    .build()
                // The whole BillingResult is the check input, so retriable codes from the launch
                // are retried. Any other non-OK code falls through to the error below.
                val result = performWithRetry(check = { it }) {
                    launchExternalLink(client, activity, params)
                }
                when (result.responseCode) {
                    BillingClient.BillingResponseCode.OK -> Unit
                    else -> {
                        Log.error {
                            "Launching external link failed with code ${result.responseCode}, message: ${result.debugMessage}"
                        }
                        // error() throws IllegalStateException from the coroutine body instead of
                        // returning Unit.
                        error("Launching external link failed")
                    }
                }
            }
        } ?: Single.error(IllegalStateException("Service connection is broken"))
    }

    fun startPurchase(
        activity: Activity,
        product: InAppBillingProduct
    ): Single<Boolean> {
        val client: BillingClient? = billingClient
        if (client == null) {
            Log.warn("Billing service not active.")
            return Single.just(false)
        }
        // map runs StartPurchase once setup is OK. onErrorReturn turns both a setup failure and an
        // exception thrown by the launch into false.
        return serviceConnectionInitialized?.map { _ ->
            StartPurchase.startPurchase(client, activity, product)
        }?.onErrorReturn { false } ?: Single.just(false)
    }

    fun startSubscriptionUpdate(
        activity: Activity,
        product: InAppBillingProduct,
        originalPurchaseToken: String
    ): Single<Boolean> {
        val client: BillingClient? = billingClient
        if (client == null) {
            Log.warn("Billing service not active.")
            return Single.just(false)
        }
        // Same gating as startPurchase: setup errors and exceptions thrown inside map both give
        // false.
        return serviceConnectionInitialized?.map { _ ->
            StartPurchase.startSubscriptionUpdate(client, activity, product, originalPurchaseToken)
        }?.onErrorReturn { false } ?: Single.just(false)
    }

    fun updateProductDetails(
        type: String,
        skuList: ArrayList<String>,
        result: ProductDetailsUpdate.UpdateProductsResult
    ) {
        val client: BillingClient? = billingClient
        if (client == null) {
            Log.warn("Billing service not active.")
            return
        }
        // Mirrors fetchAllPurchases. The product query runs only after a successful setup, and a
        // setup error goes to productUpdateFailed.
        val subscription: SingleSubject<Unit>? = serviceConnectionInitialized
        if (subscription != null) {
            subscription.subscribeBy(
                onError = { error: Throwable ->
                    Log.error(error)
                    result.productUpdateFailed()
                },
                onSuccess = { ProductDetailsUpdate.updateProductDetails(client, type, skuList, result) }
            )
        }
    }

    private suspend fun launchExternalLink(
        client: BillingClient,
        activity: Activity,
        params: LaunchExternalLinkParams
    ): BillingResult = suspendCancellableCoroutine { continuation ->
        client.launchExternalLink(activity, params, object : LaunchExternalLinkResponseListener {
            override fun onLaunchExternalLinkResponse(billingResult: BillingResult) {
                continuation.resume(billingResult)
            }
        })
    }

    private suspend fun fetchExternalTransactionToken(client: BillingClient): String {
        // Availability is checked first; without an OK here, no reporting details are requested.
        val availabilityDetails = performWithRetry(check = { it.billingResult }) { client.isBillingProgramAvailable(BILLING_PROGRAM) }
        if (availabilityDetails.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.error {
                "Getting availability failed with code ${availabilityDetails.billingResult.responseCode}, message: ${availabilityDetails.billingResult.debugMessage}"
            }
            error("Getting availability failed")
        }

        // The params builder sits inside the action, so each retry builds fresh params.
        val externalTransactionResult = performWithRetry(check = { it.billingResult }) {
            val params = BillingProgramReportingDetailsParams.newBuilder()
                .setBillingProgram(BILLING_PROGRAM)
                .build()
            client.createBillingProgramReportingDetails(params)
        }

        if (externalTransactionResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.error {
                "Creating reporting details failed with code ${externalTransactionResult.billingResult.responseCode}, message: ${externalTransactionResult.billingResult.debugMessage}"
            }
            error("Creating reporting details failed")
        }


        // An OK result may still carry no details or no token. That case is treated as a failure,
        // not as an empty token.
        return externalTransactionResult.billingProgramReportingDetails?.externalTransactionToken ?: run {
            Log.error { "Did not actually get token with OK result" }
            error("Did not actually get token with OK result")
        }
    }

    // Three attempts with a doubling delay between them; errors of the final attempt are not caught.
    private suspend fun <T> performWithRetry(
        check: (T) -> BillingResult,
        action: suspend () -> T
    ): T {
        // Each of these three passes catches failures and then sleeps. it = 0, 1, 2 gives delays
        // of 1000, 2000 and 4000 ms, so a run that keeps failing calls action four times and waits
        // 7 seconds in total before the last call.
        repeat(3) {
            val delayAmount = 1_000L * (1 shl it)
            try {
                val result = action()
                val response = check(result).responseCode
                if (response in RETRIABLE_RESPONSE_CODES) {
                    // Throwing here sends a retriable code into the catch below, so it shares the
                    // delay path with real exceptions.
                    throw IllegalStateException("Failed with retriable code $response")
                } else {
                    return result
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.error { "Failed with $e, retrying in $delayAmount milliseconds" }
                delay(delayAmount.toDuration(DurationUnit.MILLISECONDS))
            }
        }
        // This final attempt runs outside any try, so its exceptions propagate. A retriable code
        // becomes an IllegalStateException, and any other code, OK or not, is returned for the
        // caller to check.
        val result = action()
        val response = check(result).responseCode
        if (response in RETRIABLE_RESPONSE_CODES) {
            throw IllegalStateException("Failed with retriable code $response")
        } else {
            return result
        }
    }
}
