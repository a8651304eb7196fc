package fi.selbenix.maggio.library.billing.operations

import android.os.Handler
import android.os.Looper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.rxjava.disposables.Disposable

/**
 * Restores the paywall's store purchases when the app starts, without the user asking. While that
 * restore runs, its events are not the user's own: no restore analytics and no restore notice.
 *
 * The restore reports through the purchase manager's events and then refreshes the entitlements;
 * it counts as running until the store has answered and, when the store had purchases to hand on,
 * until the entitlements refresh that follows has reported.
 */
class AutomaticIapRestorer {
    var restoringPaywallPurchasesAutomatically: Boolean = false
        private set

    private val mainHandler = Handler(Looper.getMainLooper())
    private var refresh: Disposable? = null

    fun restorePaywallPurchases(purchaseManager: PurchaseManager) {
        restoringPaywallPurchasesAutomatically = true
        purchaseManager.restorePurchases()
        // The same store query again: its answer comes with the restore's.
        purchaseManager.fetchAllPurchases(object : FetchAllPurchasesResult {
            override fun fetchFailed() = finish()

            override fun fetchedSuccessfully(inAppPurchaseDescriptions: InAppPurchaseDescriptions) {
                val entitlementsProvider = Provider.async?.entitlementsProvider ?: return finish()
                refresh?.dispose()
                refresh = entitlementsProvider.entitlementsUpdate.take(1).subscribeBy(onNext = { finish() })
            }
        })
    }

    // Posted, so the restore's own handlers of the same answer still see it as automatic.
    private fun finish() {
        mainHandler.post { restoringPaywallPurchasesAutomatically = false }
    }
}
