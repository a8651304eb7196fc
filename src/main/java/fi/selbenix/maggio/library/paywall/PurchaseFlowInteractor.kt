/*
 * Turns user actions reported by a purchase-flow view presenter into purchase manager calls, using
 * the IAP context to map product identifiers to products. Both collaborators are nullable. When
 * one is absent, most actions do nothing, and the transaction-token request gives an error Single.
 * Construction routes the IAP context's purchase errors to the presenter. Both close paths run the
 * optional close callback and then dispose of the presenter with its WebView removed.
 */
package fi.selbenix.maggio.library.paywall

import android.app.Activity
import android.widget.Toast
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.billing.purchaseWithSubscriptionUpgradeCheck
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.rxjava.Single

/**
 * Mediates between the presentational view presenter and in-app purchasing
 * through the PurchaseManager and/or PaywallIapContext implementations.
 */
class PurchaseFlowInteractor(
    private val purchaseFlowViewPresenter: PurchaseFlowViewPresenter,
    private val purchaseManager: PurchaseManager?,
    private val paywallIapContext: PaywallIapContext?,
    private val closeListener: (() -> Unit)?,
    private val initialContentListener: (() -> Unit)? = null,
) : PurchaseFlowViewPresenter.Listener {

    private val toastPoster = Provider.static.toastPoster

    init {
        // This sends errors from purchases started in onStartPurchase back to the view; it does
        // nothing when there is no context.
        paywallIapContext?.purchaseErrorListener = purchaseFlowViewPresenter
    }

    private fun closeView() {
        // The close callback runs before the presenter is disposed; both onCloseButtonClicked and
        // onCloseViewRequest rely on this shared order.
        closeListener?.invoke()
        purchaseFlowViewPresenter.dispose(shouldRemoveWebView = true)
    }

    override fun onCloseButtonClicked() {
        closeView()
    }

    override fun onCloseViewRequest() {
        closeView()
    }

    override fun onDidDisplayInitialContent() {
        initialContentListener?.invoke()
    }

    /**
     * Meter reset requests are accepted but cause no action here.
     */
    override fun onResetMeterClicked() {
    }

    override fun onStartPurchase(productIdentifier: String) {
        // If the identifier is unknown or there is no context, the result is null and the purchase
        // request is dropped without any error shown.
        val product = paywallIapContext?.productForIdentifier(productIdentifier)
        if (product != null) {
            purchaseManager?.purchaseWithSubscriptionUpgradeCheck(product)
        }
    }

    override fun onRestorePurchases() {
        purchaseManager?.restorePurchases()
    }

    override fun onGetExternalTransactionToken(): Single<String> {
        // An error Single is returned instead of null, so callers always have something to
        // subscribe to.
        return purchaseManager?.externalTransactionToken
            ?: Single.error(IllegalStateException("Purchase manager not available"))
    }

    override fun onLaunchExternalLink(activity: Activity, url: String) {
        // With no manager, nothing happens and no toast appears. On failure, the error message is
        // put into the string resource, shown as a long toast, reported and logged. On success,
        // the URL is opened through CommonIntentLauncher.
        purchaseManager?.launchExternalLink(activity, url)?.subscribeBy(
            onError = { throwable ->
                val text = activity.getString(R.string.ui_external_link_error, throwable.message)
                toastPoster.post(text, Toast.LENGTH_LONG)
                RichieErrorReporting.sendErrorReport(throwable)
                Log.error(throwable)
            },
            onSuccess = {
                CommonIntentLauncher.openUrl(url, activity, true)
            },
        )
    }
}
