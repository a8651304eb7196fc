/*
 * Builds purchase-flow presenters that show an HTML file from the asset pack and attaches a
 * PurchaseFlowInteractor to each one as its listener. The factory holds the dependencies that
 * every presenter shares: the HTML provider, the default container, the paywall, the IAP context,
 * access information and the purchase manager. Each call supplies its own scope, container,
 * configuration, upload helper and close action.
 */
package fi.selbenix.maggio.library.paywall

import android.view.ViewGroup

import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.rxjava.Single

import kotlinx.coroutines.CoroutineScope

class PurchaseFlowViewPresenterFactory(
    private val assetPackHtmlProvider: AssetPackHtmlProvider,
    private val fragmentContainerView: ViewGroup,
    private val paywall: NewsPaywall?,
    private val paywallIapContext: PaywallIapContext?,
    private val legacyAccessInformationProvider: Single<String>,
    private val purchaseManager: PurchaseManager?,
) {
    /**
     * A non-null container overrides the factory's own container for this presenter only.
     * [closeAction] runs when the presented view closes.
     */
    fun presenterFromAsset(
        assetName: String,
        relativeURL: String? = null,
        scope: CoroutineScope,
        container: ViewGroup? = null,
        configuration: PurchaseFlowViewPresenter.Configuration = PurchaseFlowViewPresenter.Configuration(),
        mediaUploadHelper: WebViewMediaUploadHelper? = null,
        closeAction: Function0<Unit>? = null
    ): PurchaseFlowViewPresenter {
        // The file is named by the asset name, plus a relative URL when one is given.
        val file = AssetPackHtmlFile.File(assetName, relativeURL)

        val presenter = PurchaseFlowViewPresenter(
            htmlProvider = assetPackHtmlProvider,
            initialHtmlFile = file,
            containerView = container ?: this.fragmentContainerView,
            paywall = paywall,
            iapContext = paywallIapContext,
            accessInformation = legacyAccessInformationProvider,
            scope = scope,
            configuration = configuration,
            mediaUploadHelper = mediaUploadHelper,
        )

        // The listener is set after construction because the interactor takes the finished
        // presenter as an argument. The same paywall IAP context goes to both objects.
        presenter.listener = PurchaseFlowInteractor(
            purchaseFlowViewPresenter = presenter,
            purchaseManager = purchaseManager,
            paywallIapContext = paywallIapContext,
            closeListener = closeAction
        )

        return presenter
    }
}
