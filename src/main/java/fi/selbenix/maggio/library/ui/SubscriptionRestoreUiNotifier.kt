package fi.selbenix.maggio.library.ui

import android.app.AlertDialog
import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.maggio.library.standalone.R

/**
 * Tells the user how a purchase restore ended: a restored subscription, none found, or a failure
 * (checkGoogle: the store could not be asked). Restores that run automatically stay silent.
 */
class SubscriptionRestoreUiNotifier(
    private val context: () -> Context?,
    private val isRestoringAutomatically: () -> Boolean = { false },
) {
    fun notifyUserIfNeeded(descriptions: InAppPurchaseDescriptions?, checkGoogle: Boolean) {
        if (isRestoringAutomatically()) return
        val context = context() ?: return
        val message = when {
            descriptions != null && descriptions.subscriptions.isNotEmpty() -> R.string.ui_restore_subscription_restored
            checkGoogle || descriptions == null -> R.string.ui_detail_error_restore
            else -> R.string.ui_restore_no_subscription_found
        }
        try {
            AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ui_close_button, null)
                .show()
        } catch (e: Exception) {
            // The activity may already be finishing; the restore itself is done either way.
            Log.error(e)
        }
    }
}
