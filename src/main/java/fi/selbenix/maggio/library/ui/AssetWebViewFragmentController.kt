/*
 * Sets up the top bar and the asset's web view for one screen as soon as it is constructed. init
 * first installs a top-bar state with back mode and a close action that pops the fragment. It then
 * asks the factory for a presenter on the given asset inside the content container, with
 * cross-domain navigation blocked and JavaScript enabled, and presents it. cleanup disposes the
 * presenter, removing its web view, and clears the reference so that repeated calls do nothing.
 */
package fi.selbenix.maggio.library.ui

import androidx.compose.runtime.mutableStateOf
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenterFactory
import fi.selbenix.maggio.library.standalone.databinding.MTopBarViewBinding
import kotlinx.coroutines.CoroutineScope

internal class AssetWebViewFragmentController(
    binding: MTopBarViewBinding,
    webViewCoroutineScope: CoroutineScope,
    userProfile: UserProfile,
    viewPresenterFactory: PurchaseFlowViewPresenterFactory,
    mediaUploadHelper: WebViewMediaUploadHelper,
    assetName: String,
    fragmentPresenter: FragmentPresenter,
) {

    private val topBarState = mutableStateOf(TopBarState.default)
    private var webPresenter: PurchaseFlowViewPresenter? = null

    init {
        // Buttons stay empty and the config may be null when the profile has no app config.
        topBarState.value = TopBarState(
            config = userProfile.appConfig?.topBarConfig,
            buttons = emptyList(),
            titleMode = TopBarTitleMode.Back,
            close = {
                fragmentPresenter.popFragment()
            },
        )
        setupTopBarInView(binding.root, topBarState)

        webPresenter = viewPresenterFactory.presenterFromAsset(
            assetName = assetName,
            scope = webViewCoroutineScope,
            container = binding.mContentContainer,
            configuration = PurchaseFlowViewPresenter.Configuration(
                blockCrossDomainNavigation = true,
                disableJavaScript = false,
            ),
            mediaUploadHelper = mediaUploadHelper,
            closeAction = { fragmentPresenter.popFragment() },
        )
        webPresenter?.presentView()
    }

    fun cleanup() {
        // The web view is removed from the container as the presenter is disposed.
        webPresenter?.dispose(shouldRemoveWebView = true)
        webPresenter = null
    }
}
