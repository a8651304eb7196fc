/*
 * Listens to PurchaseManager billing events and turns them into analytics events, entitlement
 * refreshes and paywall callbacks. A purchase begins with onStartPurchase, which records
 * productBeingPurchased. Each cancel, fail or success handler then clears that product, or only
 * logs an error if none was recorded. A completed purchase or restore first stores its
 * descriptions in the purchased-products gateway and refreshes entitlements, and its follow-up
 * runs afterwards. Single and subscription product lists are cached, and productForIdentifier
 * reads them to supply prices to PaywallHtmlContext.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.billing.InAppBillingProduct
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway
import fi.selbenix.maggio.library.event.LibraryAnalytics

class PaywallIapContext(
    private val restoreIsTriggeredByUser: () -> Boolean,
    private val onRestoreSubscriptionCallback: ((InAppPurchaseDescriptions?, checkGoogle: Boolean) -> Unit)? =
        null,
) :
    PurchaseManager.Events {
    /**
     * Only one purchase is tracked at a time; a second onStartPurchase before an outcome
     * overwrites the first product.
     */
    private var productBeingPurchased: InAppBillingProduct? = null
    /**
     * Null means the list has not arrived yet; an empty received list counts as arrived for
     * checkProductsUpdated.
     */
    private var subscriptionProducts: List<InAppBillingProduct>? = null
    private var singleProducts: List<InAppBillingProduct>? = null
    /**
     * Set to the gateway's products when a restore starts and replaced by the restored
     * descriptions when it completes.
     */
    private var currentProducts: InAppPurchaseDescriptions? = null

    /**
     * Null when the shared gateway is not configured; then purchases are not stored and the
     * restore snapshot is null.
     */
    private val userProfilePurchasedProductsGateway =
        UserProfilePurchasedProductsGateway.INSTANCE.takeIf { it.isConfigured }

    var restoredActiveSubscriptionCallback: (() -> Unit)? = null

    var onUpdateIapProductsCallback: (() -> Unit)? = null

    var purchaseErrorListener: PurchaseErrorListener? = null

    interface PurchaseErrorListener {
        fun onPurchaseError(identifier: String)
    }

    /**
     * Every purchase event carries the same three attributes, so the four analytics helpers differ
     * only in event name.
     */
    private fun createIapProductEvent(type: String, product: InAppBillingProduct): Event {
        return Event.create(type)
            .withAttribute("PriceGross", product.priceForAnalytics)
            .withAttribute("PurchaseType", product.typeForAnalytics)
            .withAttribute("Currency", product.priceCurrencyCode)
    }

    private fun analyticsPurchaseBegan(product: InAppBillingProduct) {
        LibraryAnalytics.write(
            createIapProductEvent("IAP Purchase Began", product),
        )
    }

    private fun analyticsPurchaseCanceled(product: InAppBillingProduct) {
        LibraryAnalytics.write(
            createIapProductEvent("Purchase Cancelled", product),
        )
    }

    private fun analyticsPurchaseFailed(product: InAppBillingProduct) {
        LibraryAnalytics.write(
            createIapProductEvent("Purchase Failed", product),
        )
    }

    private fun analyticsPurchaseSucceeded(product: InAppBillingProduct) {
        LibraryAnalytics.write(
            createIapProductEvent("Purchase Successful", product),
        )
    }

    /**
     * Cancel and failure both notify purchaseErrorListener with the product identifier; only the
     * analytics event name differs.
     */
    private fun purchaseCanceled() {
        val product = productBeingPurchased
        if (product == null) {
            Log.error("No product being purchased!")
            return
        }
        purchaseErrorListener?.onPurchaseError(product.identifier)
        analyticsPurchaseCanceled(product)
        productBeingPurchased = null
    }

    private fun purchaseFailed() {
        val product = productBeingPurchased
        if (product == null) {
            Log.error("No product being purchased!")
            return
        }
        purchaseErrorListener?.onPurchaseError(product.identifier)
        analyticsPurchaseFailed(product)
        productBeingPurchased = null
    }

    /**
     * Unlike cancel and failure, success does not notify purchaseErrorListener.
     */
    private fun purchaseSucceeded() {
        val product = productBeingPurchased
        if (product == null) {
            Log.error("No product being purchased!")
            return
        }
        analyticsPurchaseSucceeded(product)
        productBeingPurchased = null
    }

    override fun onPurchaseStarted() {
        // Unused
    }

    override fun onStartPurchase(product: InAppBillingProduct) {
        productBeingPurchased = product
        analyticsPurchaseBegan(product)
    }

    override fun onStartPurchaseFailed() {
        purchaseFailed()
    }

    private fun getEntitlementsProvider(): EntitlementsProvider? {
        return Provider.async?.entitlementsProvider
    }

    /**
     * The descriptions are stored before the refresh so that the refresh can see them. whenDone is
     * passed only as onSuccess. It runs immediately instead when Provider.async, its
     * entitlementsProvider or the refresh call is null.
     */
    private fun updateEntitlementsWithPurchases(
        inAppPurchaseDescriptions: InAppPurchaseDescriptions,
        whenDone: () -> Unit,
    ) {
        userProfilePurchasedProductsGateway?.purchasedProducts = inAppPurchaseDescriptions
        getEntitlementsProvider()?.refreshEntitlementsIgnoringExpiryWithCallback()?.subscribeBy(
            onSuccess = { whenDone() },
        )
            ?: whenDone()
    }

    override fun onPurchaseCompleted(inAppPurchaseDescriptions: InAppPurchaseDescriptions) {
        // The ?.let check repeats after the refresh because an outcome handler may have cleared
        // the product meanwhile. A completion with no started purchase therefore logs nothing.
        updateEntitlementsWithPurchases(inAppPurchaseDescriptions) {
            productBeingPurchased?.let { purchaseSucceeded() }
        }
    }

    override fun onPurchaseCanceled() {
        purchaseCanceled()
    }

    override fun onPurchaseFailed() {
        purchaseFailed()
    }

    override fun onRestoreStarted() {
        // Snapshots the products owned before the restore.
        currentProducts = userProfilePurchasedProductsGateway?.purchasedProducts
        // Analytics for restores are written only when the restore was started by the user; the
        // callbacks below fire either way.
        if (restoreIsTriggeredByUser()) {
            LibraryAnalytics.write(Event.create("Restore Began"))
        }
    }

    override fun onRestoreCompleted(inAppPurchaseDescriptions: InAppPurchaseDescriptions) {
        // Inside the callback: analytics first, then onRestoreSubscriptionCallback with
        // checkGoogle false, then restoredActiveSubscriptionCallback only if at least one
        // subscription was restored, and finally the snapshot update.
        updateEntitlementsWithPurchases(inAppPurchaseDescriptions) {
            if (restoreIsTriggeredByUser()) {
                LibraryAnalytics.write(Event.create("Restore Completed"))
            }
            onRestoreSubscriptionCallback?.invoke(inAppPurchaseDescriptions, false)
            if (inAppPurchaseDescriptions.subscriptions.isNotEmpty()) {
                restoredActiveSubscriptionCallback?.invoke()
            }
            currentProducts = inAppPurchaseDescriptions
        }
    }

    override fun onRestoreFailed() {
        if (restoreIsTriggeredByUser()) {
            LibraryAnalytics.write(Event.create("Restore Failed"))
        }
        // A failed restore passes no descriptions and true for checkGoogle.
        onRestoreSubscriptionCallback?.invoke(null, true)
    }

    /**
     * Fires only once both lists have arrived at least once, then again on every later update of
     * either list.
     */
    private fun checkProductsUpdated() {
        if (singleProducts == null || subscriptionProducts == null) {
            return
        }
        onUpdateIapProductsCallback?.invoke()
    }

    override fun onSingleProductsUpdating() {
        // Unused
    }

    override fun onSingleProductsReceived(products: List<InAppBillingProduct>) {
        singleProducts = products
        checkProductsUpdated()
    }

    override fun onSingleProductsFailed() {
        // Unused
    }

    override fun onSubscriptionProductsUpdating() {
        // Unused
    }

    override fun onSubscriptionProducts(products: List<InAppBillingProduct>) {
        subscriptionProducts = products
        checkProductsUpdated()
    }

    override fun onSubscriptionProductsFailed() {
        // Unused
    }

    /**
     * Single products are searched first, so an identifier present in both lists resolves to the
     * single product. Lists not yet received simply give no match.
     */
    fun productForIdentifier(identifier: String): InAppBillingProduct? {
        return singleProducts?.firstOrNull { it.identifier == identifier }
            ?: subscriptionProducts?.firstOrNull { it.identifier == identifier }
    }
}
