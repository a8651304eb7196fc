/*
 * Decides whether buying a product should start a new purchase or replace an owned subscription,
 * then starts that flow on the purchase manager. Owned purchases are fetched asynchronously
 * through a Single wrapped around the callback-based fetch. They are mapped to a
 * PurchaseCheckResult, which is then sent to updateSubscription or purchase. A failed fetch or
 * mapping is logged and reported, and no purchase is started.
 */
package fi.selbenix.maggio.library.billing

import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.billing.operations.FetchAllPurchasesResult
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.rxjava.Single

fun PurchaseManager.purchaseWithSubscriptionUpgradeCheck(product: InAppBillingProduct) {
    // The profile is taken once here, but its paywall configuration is read later, when the
    // fetched purchases arrive.
    val profile = Provider.static.userProfile

    fetchAllPurchasesSingle()
        .map { purchases ->
            when {
                // Non-subscription products, and users with no owned subscriptions, skip the
                // upgrade check.
                !product.isSubscription || purchases.subscriptions.isEmpty() -> PurchaseCheckResult.Purchase(product)
                // With no subscription groups configured there is nothing to compare against, so a
                // plain purchase is made.
                profile.appConfig?.paywallConfiguration?.iapProducts?.subscriptionGroups == null -> PurchaseCheckResult.Purchase(product)
                else -> {
                    val productSubscriptionGroup = profile.appConfig?.paywallConfiguration?.iapProducts?.subscriptionGroups
                        ?.first { it.productIds.contains(product.identifier) }

                    // Picks the first owned subscription whose product id is in the requested
                    // product's group. For example, owning "a" while buying "b", with both in
                    // group [a, b], finds the purchase of "a".
                    val newSubscriptionId = purchases.subscriptions.firstOrNull { purchase ->
                        productSubscriptionGroup?.productIds?.any { it == purchase.productId } ?: false
                    }

                    when {
                        // Buying the very product already owned is sent as an ordinary purchase,
                        // not as an update.
                        newSubscriptionId?.productId == product.identifier -> PurchaseCheckResult.Purchase(product)
                        // A different owned product in the same group is replaced, identified by
                        // its purchase token.
                        newSubscriptionId != null -> PurchaseCheckResult.SubscriptionUpdate(product, newSubscriptionId.purchaseToken)
                        else -> PurchaseCheckResult.Purchase(product)
                    }
                }
            }
        }
        .subscribeBy(
            {
                // Errors from the fetch or from the mapping end here, so no billing flow is
                // started.
                Log.error(it)
                RichieErrorReporting.sendErrorReport("Starting purchase failed",
                    "Extra info",
                    mapOf(
                        "Exception message" to it.message,
                        "Exception class name" to it.javaClass.name,
                        "Product id" to product.identifier
                    )
                )
            },
            {
                when (it) {
                    is PurchaseCheckResult.SubscriptionUpdate -> updateSubscription(it.product, it.purchaseToken)
                    is PurchaseCheckResult.Purchase -> purchase(it.product)
                }
            }
        )
}

/**
 * Adapts the callback-based fetchAllPurchases to a Single. fetchFailed becomes an error with a
 * fixed message, and success emits the descriptions.
 */
private fun PurchaseManager.fetchAllPurchasesSingle(): Single<InAppPurchaseDescriptions> {
    return Single.create { emitter ->
        this.fetchAllPurchases(object : FetchAllPurchasesResult {
            override fun fetchFailed() {
                emitter.onError(Throwable("fetching purchases failed."))
            }

            override fun fetchedSuccessfully(purchases: InAppPurchaseDescriptions) {
                emitter.onSuccess(purchases)
            }
        })
    }
}
