/*
 * Turns a single Play Billing purchase into a JSON payload for distribution and reports the
 * outcome to a DistProcessPurchaseResult callback. processPurchaseForDist prechecks the
 * BillingResult and acknowledges the purchase if needed. It then wraps the purchase's original
 * JSON in an array under a key chosen by product type. Success or failure is delivered on the UI
 * executor, while cancel and other precheck outcomes are reported at once.
 */
@file:JvmName("ProcessPurchase")

package fi.selbenix.maggio.library.billing.operations

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.billing.BillingServiceConnector
import fi.selbenix.maggio.library.billing.InAppBillingProduct
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

/**
 * Already-acknowledged purchases skip the acknowledge call and pass the given result through
 * unchanged.
 */
private fun acknowledgePurchaseIfNeeded(billingClient: BillingClient, billingResult: BillingResult, purchase: Purchase): Single<BillingResult> {
    val isAcknowledged = purchase.isAcknowledged

    return if (isAcknowledged) {
        Single.just(billingResult)
    } else {
        AcknowledgePurchasesKt.acknowledgePurchase(billingClient, purchase)
    }
}

/**
 * A null result counts as FAILED; any other result is classified by PurchasePreCheckResult.
 */
fun preCheckPurchaseResult(purchaseResult: BillingResult?): PurchasePreCheckResult {
    return if (purchaseResult == null) {
        PurchasePreCheckResult.FAILED
    } else {
        PurchasePreCheckResult.preCheckPurchaseResult(purchaseResult)
    }
}

fun processPurchaseForDist(
        billingClient: BillingClient,
        inAppBillingProduct: InAppBillingProduct,
        billingResult: BillingResult,
        purchases: List<Purchase>?,
        processPurchaseResult: DistProcessPurchaseResult
) {
    // Nothing reaches the callback when purchases is null or does not hold exactly one item.
    if (purchases == null || purchases.size != 1) {
        return
    }

    when (preCheckPurchaseResult(billingResult)) {
        PurchasePreCheckResult.OK -> {
            val purchase = purchases[0]

            // The value emitted here is not read by the map; only its success or error decides
            // which callback runs.
            acknowledgePurchaseIfNeeded(billingClient, billingResult, purchase)
                    .map {
                        val purchaseJson = JSONArray().apply {
                            put(JSONObject(purchase.originalJson))
                        }

                        JSONObject().apply {
                            // Example: for key K the output is {"K":[<purchase original JSON>]}.
                            val key = BillingServiceConnector.getDistKeyForType(inAppBillingProduct.type)
                            if (key.isNullOrBlank()) {
                                // Throwing inside map turns into an error, which reaches onError
                                // and purchaseProcessingFailed.
                                throw Exception("Invalid type")
                            }

                            put(key, purchaseJson)
                        }.toString()
                    }
                    .observeOn(Schedulers.from(ExecutorPool.uiExecutor))
                    .subscribeBy(
                            onSuccess = {
                                processPurchaseResult.purchaseProcessedForDist(it)
                            },
                            onError = {
                                processPurchaseResult.purchaseProcessingFailed()
                            }
                    )
        }
        // The else branch covers FAILED and any other precheck outcome.
        PurchasePreCheckResult.CANCELED -> processPurchaseResult.purchaseCanceled()
        else -> processPurchaseResult.purchaseProcessingFailed()
    }
}
