/*
 * Routes the app's modal flows (sign-in, registration, paywalls, privacy consent, the welcome view
 * and overlay screens) to whichever optional presenter or login mechanism was injected. Sign-in
 * and registration pick a route in a fixed order: an OAuth2 login manager first, then an external
 * URL from the user profile's app config, then an in-app presenter. When a presenter is missing,
 * most calls simply do nothing. The privacy and welcome helpers instead still invoke their
 * callback with a default result, so callers can chain them. Overlay screens go through the
 * fragment presenter, and invalidate tears down the purchase-flow presenters.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import androidx.fragment.app.Fragment
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Log
import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface
import fi.selbenix.common.utils.TemporaryObjectHolder
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.editions.RequestCompletable
import fi.selbenix.maggio.library.login.authentication.OauthSessionType
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager
import fi.selbenix.maggio.library.news.ArticleContext
import fi.selbenix.maggio.library.notifications.settingsui.PushNotificationSettingsFragment
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import fi.selbenix.maggio.library.paywall.PaywallViewPresenter
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenterFactory
import fi.selbenix.maggio.library.paywall.WelcomeViewPresenter
import fi.selbenix.maggio.library.ui.editions.EditionOpenerFragment
import fi.selbenix.maggio.library.ui.editions.EditionOpeningInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Apart from the factory and fragment presenter, every presenter is nullable, and a null one
 * disables its flow instead of failing.
 */
class NavigationCoordinator(
    private val privacyPolicyPresenter: PrivacyPolicyPresenterInterface?,
    private val welcomeViewPresenter: WelcomeViewPresenter?,
    private val signInViewPresenter: PurchaseFlowViewPresenter?,
    private val registerUserPresenter: PurchaseFlowViewPresenter?,
    private val paywallViewPresenter: PurchaseFlowViewPresenter?,
    private val iapPaywallViewPresenter: PurchaseFlowViewPresenter?,
    private val presenterFactory: PurchaseFlowViewPresenterFactory,
    private val fragmentPresenter: FragmentPresenter,
    private val userProfile: UserProfile,
    private val oAuth2LoginManager: OAuth2LoginManager?,
    private val context: Context,
    private val scope: CoroutineScope,
) : PaywallViewPresenter {
    /**
     * Wraps the map in a default injection context with no completable and hands off to the shared
     * private sign-in path.
     */
    fun showModalSignInView(editionsWithWelcomeScreen: Map<String, String>, articleContext: ArticleContext? = null) {
        val injectionContext = PurchaseFlowViewPresenter.InjectionContextDefault(editionsWithWelcomeScreen)
        showModalSignInView(injectionContext, null, articleContext)
    }

    fun showModalSignInView(
        basedOnEdition: Edition?,
        editionsWithWelcomeScreen: Map<String, String>,
        completable: RequestCompletable? = null,
        articleContext: ArticleContext? = null,
    ) {
        val injectionContext = PurchaseFlowViewPresenter.InjectionContextEdition(basedOnEdition, editionsWithWelcomeScreen)
        showModalSignInView(injectionContext, completable, articleContext)
    }

    /**
     * Passing null for articleContext resolves to the two-argument overload above, not to this
     * method, so it does not recurse.
     */
    fun showModalSignInView(editionsWithWelcomeScreen: Map<String, String>) {
        showModalSignInView(editionsWithWelcomeScreen, null)
    }

    @JvmOverloads
    fun showModalRegisterUserView(editionsWithWelcomeScreen: Map<String, String>, articleContext: ArticleContext? = null) {
        // Copying the property into a local lets Kotlin smart-cast it to non-null inside the
        // branch.
        val oAuth2LoginManager = oAuth2LoginManager
        val registrationUrl: String? = userProfile.appConfig?.registrationUrl
        if (oAuth2LoginManager != null) {
            // When a login manager exists, the registration URL and the register presenter are
            // never consulted.
            oAuth2LoginManager.login(context, true)
        } else if (null != registrationUrl) {
            // Stores the session type under the "OauthSessionType" key before the browser opens.
            // The sign-in path stores LOGIN under the same key.
            TemporaryObjectHolder.save(
                "OauthSessionType",
                OauthSessionType.REGISTRATION,
            )
            CommonIntentLauncher.openUrl(registrationUrl, context)
        } else {
            // With no login manager, no registration URL and no register presenter, the call does
            // nothing.
            val presenter = registerUserPresenter
            if (presenter != null) {
                val injectionContext =
                    PurchaseFlowViewPresenter.InjectionContextDefault(editionsWithWelcomeScreen)
                presenter.presentView(articleContext, injectionContext)
            }
        }
    }

    /**
     * Uses the same precedence as registration but with authenticationUrl and LOGIN. The
     * completable and articleContext only reach the in-app presenter, so they are dropped on the
     * OAuth2 and URL routes.
     */
    private fun showModalSignInView(editionsWithWelcomeScreen: PurchaseFlowViewPresenter.InjectionContext, completable: RequestCompletable? = null, articleContext: ArticleContext? = null) {
        val oAuth2LoginManager = oAuth2LoginManager
        val authenticationUrl = userProfile.appConfig?.authenticationUrl
        if (oAuth2LoginManager != null) {
            oAuth2LoginManager.login(context)
        } else if (authenticationUrl != null) {
            TemporaryObjectHolder.save(
                "OauthSessionType",
                OauthSessionType.LOGIN,
            )
            CommonIntentLauncher.openUrl(authenticationUrl, context)
        } else {
            signInViewPresenter?.presentView(
                articleContext = articleContext,
                injectionContext = editionsWithWelcomeScreen,
                requestCompletable = completable,
            )
        }
    }

    fun showViewFromAsset(assetName: String, query: String? = null) {
        // Builds a fresh presenter on each call, bound to this coordinator's coroutine scope.
        presenterFactory.presenterFromAsset(assetName, query, scope).presentView()
    }

    fun closeFragment(fragment: Fragment) {
        fragmentPresenter.closeFragment(fragment)
    }

    fun closePushNotificationSettingsUI() {
        // Pops the top fragment rather than a specific one, so it closes the settings UI only
        // while that UI is topmost.
        fragmentPresenter.popFragment()
    }

    /**
     * Checks only the regular paywall presenter; the IAP paywall presenter does not count.
     */
    val canDisplayPaywall: Boolean
        get() = null != paywallViewPresenter

    /** Sign in is possible with either a sign in view presenter or an OAuth2 login manager. */
    val canDisplaySignIn: Boolean
        get() = null != signInViewPresenter || null != oAuth2LoginManager

    /**
     * The welcome presenter is only invalidated, while each purchase-flow presenter is disposed.
     * The privacy presenter is left untouched.
     */
    fun invalidate() {
        welcomeViewPresenter?.invalidate()
        signInViewPresenter?.dispose(true)
        registerUserPresenter?.dispose(true)
        paywallViewPresenter?.dispose(true)
        iapPaywallViewPresenter?.dispose(true)
    }

    fun openIssueBookmark(editionOpeningInfo: EditionOpeningInfo) {
        fragmentPresenter.presentFragmentAsOverlay(
            fragment = EditionOpenerFragment.create(editionOpeningInfo),
            tag = "EditionOpenerFragment",
        )
    }

    fun openSettingsDevelopmentScreen() {
        fragmentPresenter.presentFragmentAsOverlay(
            fragment = SettingsDevelopmentScreenFragment(),
            tag = "SettingsDevelopmentScreenFragment",
        )
    }

    /**
     * Does nothing without an IAP presenter. No article context or completable is passed.
     */
    fun showIapPaywallView(editionsWithWelcomeScreen: Map<String, String>) {
        val presenter = iapPaywallViewPresenter
        if (presenter != null) {
            val injectionContext =
                PurchaseFlowViewPresenter.InjectionContextDefault(editionsWithWelcomeScreen)
            presenter.presentView(injectionContext = injectionContext)
        }
    }

    fun showModalPrivacyPolicyFragmentIfNeeded(finished: (PrivacyPolicyPresenterInterface.Result) -> Unit) {
        // The elvis branch runs when there is no privacy presenter, reporting Completed at once so
        // the caller's sequence continues.
        privacyPolicyPresenter?.opportuneTimeToDisplayConsentDialog(finished)
            ?: finished(PrivacyPolicyPresenterInterface.Result.Completed.INSTANCE)
    }

    fun showModalWelcomeViewIfNeeded(finished: (WelcomeViewPresenter.Result) -> Unit) {
        // Without a welcome presenter, the callback receives NotPresented with reason
        // NotAvailable.
        welcomeViewPresenter?.opportuneTimeToDisplayWelcomeView(finished)
            ?: finished(
                WelcomeViewPresenter.Result.NotPresented(
                    WelcomeViewPresenter.Result.Reason.NotAvailable,
                ),
            )
    }

    /**
     * Whether the paywall is actually needed is left to the presenter. With no paywall presenter
     * the call does nothing and the completable is never touched.
     */
    override fun showPaywallViewIfNeeded(
        basedOnEdition: Edition?,
        assets: Map<String, String>,
        completable: RequestCompletable?,
    ) {
        paywallViewPresenter?.presentView(
            injectionContext = PurchaseFlowViewPresenter.InjectionContextEdition(
                basedOnEdition,
                assets,
            ),
            requestCompletable = completable,
        )
    }

    /**
     * Returns true only after a presenter was asked to show the view. Unlike showModalSignInView,
     * it goes straight to the presenters and bypasses the OAuth2 and URL routes. For example,
     * Register with a null registerUserPresenter returns false.
     */
    fun showPaywallWithInitialAsset(basedOnEdition: Edition?, initialAsset: AssetPackHtmlFile): Boolean {
        when (initialAsset) {
            AssetPackHtmlFile.PaywallScreen -> {
                // The elvis return exits the whole method with false, not just this branch.
                val presenter = paywallViewPresenter ?: return false
                presenter.presentView(
                    injectionContext = PurchaseFlowViewPresenter.InjectionContextEdition(basedOnEdition),
                )
            }
            AssetPackHtmlFile.Register -> {
                val presenter = registerUserPresenter ?: return false
                presenter.presentView(
                    injectionContext = PurchaseFlowViewPresenter.InjectionContextEdition(basedOnEdition),
                )
            }
            AssetPackHtmlFile.SignInScreen -> {
                val presenter = signInViewPresenter ?: return false
                presenter.presentView(
                    injectionContext = PurchaseFlowViewPresenter.InjectionContextEdition(basedOnEdition),
                )
            }
            else -> {
                // Any other asset pack file is logged as unsupported and reported as not shown.
                Log.error("Unsupported asset pack html file: $initialAsset")
                return false
            }
        }
        return true
    }

    fun showPrivacyPolicyFragment() {
        privacyPolicyPresenter?.showPrivacyPolicy()
    }

    fun showPushNotificationSettingsUI() {
        val fragment = PushNotificationSettingsFragment.newInstance()
        // The string is the tag the overlay is registered under.
        fragmentPresenter.presentFragmentAsOverlay(fragment, "push notification settings")
    }
}
