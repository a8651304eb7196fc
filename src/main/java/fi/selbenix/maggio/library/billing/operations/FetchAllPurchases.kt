/*
 * Loads the user's one-time and subscription purchases from the billing client and hands them to a
 * callback on the UI executor. Each product type is queried by fetchPurchases, which acknowledges
 * any unacknowledged purchases and re-queries once before emitting. fetchAllPurchases zips both
 * lists into one InAppPurchaseDescriptions. A failure for either type makes the whole fetch call
 * fetchFailed.
 */
@file:JvmName("FetchAllPurchases")

package fi.selbenix.maggio.library.billing.operations

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.google.gson.Gson
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.rx.onErrorIfNotDisposed
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.billing.InAppBillingPurchase
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import java.util.Objects

fun fetchAllPurchases(client: BillingClient, callback: FetchAllPurchasesResult) {
    val gson = Gson()

    val inAppPurchases = fetchPurchases(client, BillingClient.ProductType.INAPP, gson)
    val subscriptions = fetchPurchases(client, BillingClient.ProductType.SUBS, gson)

    // zip emits only after both queries succeed, and observeOn moves delivery to the UI executor
    // so the callbacks run there.
    val subscribeOnUiThread = Single.zip(inAppPurchases, subscriptions) { inAppPurchasesList, subscriptionsList ->
        InAppPurchaseDescriptions(
            Objects.requireNonNull(inAppPurchasesList),
            Objects.requireNonNull(subscriptionsList)
        )
    }.observeOn(Schedulers.from(ExecutorPool.uiExecutor))

    // The error's cause is dropped, so the callback only learns that fetching failed.
    subscribeOnUiThread.subscribeBy(
        { callback.fetchFailed() },
        { callback.fetchedSuccessfully(it) }
    )
}

/**
 * canAcknowledge is true for the first query and false for the re-query after acknowledging, which
 * limits each fetch to one acknowledgement round.
 */
private fun fetchPurchases(client: BillingClient, @BillingClient.ProductType productType: String, gson: Gson, canAcknowledge: Boolean = true): Single<List<InAppBillingPurchase>> {
    return Single.create { emitter ->
        val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()

        client.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                emitter.onErrorIfNotDisposed(Exception("Could not get purchases for type: $productType"))
            } else {
                // Only acknowledged, non-pending purchases are emitted; unacknowledged ones are
                // held back for acknowledgement.
                val inAppPurchases = mutableListOf<InAppBillingPurchase>()
                val consumablePurchases = mutableListOf<Purchase>()

                purchases.forEach { purchase ->
                    val inAppPurchase = gson.fromJson(purchase.originalJson, InAppBillingPurchase::class.java)

                    if (!purchase.isAcknowledged) {
                        consumablePurchases.add(purchase)
                    } else {
                        // Acknowledged purchases that are still pending are left out of the
                        // result.
                        if (inAppPurchase.purchaseState != Purchase.PurchaseState.PENDING) {
                            inAppPurchases.add(inAppPurchase)
                        }
                    }
                }

                // Example: the query returns A, acknowledged, and B, unacknowledged. B is
                // acknowledged and the type is queried again; if both are now acknowledged, the
                // emitted list holds A and B.
                if (consumablePurchases.isEmpty()) {
                    emitter.onSuccessIfNotDisposed(inAppPurchases)
                } else {
                    if (!canAcknowledge) {
                        // If the re-query still finds unacknowledged purchases, the fetch fails
                        // instead of acknowledging again.
                        emitter.onErrorIfNotDisposed(Exception("acknowledging purchases failed"))
                        return@queryPurchasesAsync
                    }

                    acknowledgePurchasesAndReFetch(client, productType, gson, consumablePurchases).subscribeBy(
                        { emitter.onErrorIfNotDisposed(it) },
                        { emitter.onSuccessIfNotDisposed(it) }
                    )
                }
            }
        }
    }
}

private fun acknowledgePurchasesAndReFetch(client: BillingClient, @BillingClient.ProductType productType: String, gson: Gson, purchases: List<Purchase>): Single<List<InAppBillingPurchase>> {
    // The re-query starts only after acknowledgement succeeds, and an acknowledgement error fails
    // this Single.
    return AcknowledgePurchasesKt.acknowledgePurchases(client, purchases)
        .flatMap { fetchPurchases(client, productType, gson, false) }
}
