package fi.selbenix.maggio.library.paywall

import android.view.ViewGroup

import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.rxjava.Single

import kotlinx.coroutines.CoroutineScope

/**
 * Holds the dependencies shared by every presenter it builds.
 */
class PurchaseFlowViewPresenterFactory(
    private val htmlProvider: AssetPackHtmlProvider,
    private val containerView: ViewGroup,
    private val paywall: NewsPaywall?,
    private val iapContext: PaywallIapContext?,
    private val accessInformation: Single<String>,
    private val purchaseManager: PurchaseManager?,
) {
    /**
     * A non-null containerView overrides the factory's own container for this presenter only.
     */
    fun presenterFromAsset(
        assetPack: String,
        relativeURL: String? = null,
        coroutineScope: CoroutineScope,
        containerView: ViewGroup? = null,
        configuration: PurchaseFlowViewPresenter.Configuration = PurchaseFlowViewPresenter.Configuration(),
        mediaUploadHelper: WebViewMediaUploadHelper? = null,
        loadCallback: Function0<Unit>? = null
    ): PurchaseFlowViewPresenter {
        val file = AssetPackHtmlFile.File(assetPack, relativeURL)

        val presenter = PurchaseFlowViewPresenter(
            htmlProvider = htmlProvider,
            file = file,
            containerView = containerView ?: this.containerView,
            paywall = paywall,
            iapContext = iapContext,
            accessInformation = accessInformation,
            configuration = configuration,
            mediaUploadHelper = mediaUploadHelper,
            coroutineScope = coroutineScope,
        )

        // The listener is attached after construction because the interactor needs the finished
        // presenter.
        presenter.setListener(PurchaseFlowInteractor(
            presenter = presenter,
            purchaseManager = purchaseManager,
            iapContext = iapContext,
            loadCallback = loadCallback
        ))

        return presenter
    }
}
