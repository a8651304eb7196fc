/*
 * Stores product identifiers set through configure and builds a PurchaseManager from them;
 * configure must run first, or productDetailManager returns null.
 */
package fi.selbenix.maggio.library.billing

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.MainScope

object PurchaseManagerProvider {

    /**
     * These stay null until configure runs, and each configure call replaces all three, so omitted
     * arguments reset to null.
     */
    private var singleProductIdentifier: String? = null
    private var bundleProductIdentifier: String? = null
    private var subscriptionProductIdentifiers: Array<String>? = null

    fun configure(
        singleProductIdentifier: String? = null,
        bundleProductIdentifier: String? = null,
        subscriptionProductIdentifiers: Array<String>? = null
    ) {
        this.singleProductIdentifier = singleProductIdentifier
        this.bundleProductIdentifier = bundleProductIdentifier
        this.subscriptionProductIdentifiers = subscriptionProductIdentifiers
    }

    fun productDetailManager(
        activity: Activity,
        events: PurchaseManager.Events
    ): PurchaseManager? {
        // An empty subscription array counts as unset, so configuring only emptyArray() still
        // yields null.
        return if (singleProductIdentifier != null ||
            bundleProductIdentifier != null ||
            !subscriptionProductIdentifiers.isNullOrEmpty()
        ) {
            // The activity's lifecycle scope is used when it is a LifecycleOwner, otherwise a new
            // MainScope per call.
            PurchaseManager(activity, singleProductIdentifier, bundleProductIdentifier, subscriptionProductIdentifiers, events,
                (activity as? LifecycleOwner)?.lifecycleScope ?: MainScope())
        } else {
            null
        }
    }
}
