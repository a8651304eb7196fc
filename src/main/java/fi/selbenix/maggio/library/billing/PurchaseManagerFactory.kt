/*
 * Builds a PurchaseManager only when at least one product identifier is configured; otherwise
 * create returns null.
 */
package fi.selbenix.maggio.library.billing

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

class PurchaseManagerFactory(
    private val singleProductIdentifier: String? = null,
    private val bundleProductIdentifier: String? = null,
    private val subscriptionProductIdentifiers: Array<String>? = null
) {

    fun create(activity: Activity, scope: CoroutineScope, events: PurchaseManager.Events): PurchaseManager? {
        // An empty subscription array counts the same as a null one.
        if (singleProductIdentifier == null && bundleProductIdentifier == null && (subscriptionProductIdentifiers == null || subscriptionProductIdentifiers.isEmpty())) {
            return null
        }

        return PurchaseManager(activity, singleProductIdentifier, bundleProductIdentifier, subscriptionProductIdentifiers, events, scope)
    }
}
