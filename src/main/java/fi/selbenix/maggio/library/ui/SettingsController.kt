/*
 * Builds the settings page model, publishes it to observers and passes its button and toggle
 * actions on to the interactor. A counter flow of refresh requests is combined with the news
 * cache's caching status. Each combined emission rebuilds the model from the user profile, login
 * state and cache size, with the previous model handed in, and stores the result in a state flow.
 * Login changes, entitlement updates, resume and a rejected storage change all bump the counter.
 * The collection lives as long as the given scope, while onDestroy removes the login listener and
 * disposes the entitlement subscription.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity

import fi.selbenix.common.StorageOption
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache

import fi.selbenix.rxjava.disposables.CompositeDisposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

internal class SettingsController(
    private val context: Activity,
    private val userProfile: UserProfile,
    scope: CoroutineScope,
    private val settingsNewsCache: SettingsNewsCache?,
    private val loginStateProvider: LoginStateProvider,
    private val entitlementsProvider: EntitlementsProvider?,
    private val interactor: SettingsPageInteractor,
) {
    /**
     * Holds the entitlement-update subscription until onDestroy disposes it.
     */
    private val disposeBag: CompositeDisposable = CompositeDisposable()
    /**
     * Only the change of this counter matters, not its value. Its initial 0 lets the first model
     * be built as soon as the caching status emits, without an explicit refresh.
     */
    private val refreshRequests: MutableStateFlow<Int> = MutableStateFlow(0)
    /**
     * Null until the first model is built, and fed back as previousViewModel on the next rebuild.
     */
    private val viewModel: MutableStateFlow<SettingsViewModel?> = MutableStateFlow(null)

    /**
     * Every login status change triggers a rebuild, whatever the new state is.
     */
    private val loginStateListener: LoginStateProvider.Listener = object : LoginStateProvider.Listener {
        override fun onUserLoggedInStatusChanged(loginState: LoginStateProvider.LoginState) {
            refresh()
        }
    }

    public val state: StateFlow<SettingsViewModel?> = viewModel.asStateFlow()

    init {
        val status: Flow<SettingsNewsCache.CachingStatus> = settingsNewsCache?.cachingStatus ?: flowOf(SettingsNewsCache.CachingStatus.Inactive)
        // conflate drops intermediate pairs while a build is still running, so only the latest one
        // is processed. The cache size is read at build time rather than taken from the flow, and
        // a missing cache counts as empty with 0 bytes.
        refreshRequests
            .combine(status) { a, b -> a to b }
            .conflate()
            .onEach { (_, cachingStatus) ->
                // With the previous model given, a change of the dynamic items alone updates it
                // in place; every other change builds a new model.
                createSettingsViewModel(
                    context = context,
                    user = userProfile,
                    loginStateProvider = loginStateProvider,
                    isCacheEmpty = (settingsNewsCache?.cacheSize ?: 0L) == 0L,
                    cachingStatus = cachingStatus,
                    cacheByteCount = settingsNewsCache?.cacheSize ?: 0L,
                    previousViewModel = viewModel.value,
                ).also { result ->
                    viewModel.value = result.viewModel
                }
            }
            .launchIn(scope)

        // Must be balanced by the removal in onDestroy, or the provider keeps calling refresh on
        // this controller.
        loginStateProvider.addLoginStateListener(loginStateListener)
        // With no entitlements provider, no subscription is made and the dispose bag stays empty.
        entitlementsProvider?.entitlementsUpdate
            ?.subscribeBy { refresh() }
            ?.let {
                it.disposeIn(disposeBag)
            }
    }

    public fun onDestroy() {
        loginStateProvider.removeLoginStateListener(loginStateListener)
        disposeBag.dispose()
    }

    public fun onResume() {
        refresh()
    }

    /**
     * The trailing let turns the when into an expression, so the compiler requires a branch for
     * every button type.
     */
    public fun onButtonClick(button: SettingsButton) {
        when (button) {
            is SettingsButton.Asset -> interactor.openAsset(button.asset)
            is SettingsButton.ExternalUrl -> interactor.openExternalUrl(button.url, context)

            // Settings
            is SettingsButton.ManagePrivacyPolicyConsent -> interactor.doShowPrivacyPolicy()
            is SettingsButton.DisplaySettings -> interactor.openDisplaySettings()
            is SettingsButton.BackgroundAudioPrompt -> interactor.showBackgroundAudioPrompt()
            is SettingsButton.ManagePushNotifications -> interactor.doShowPushNotificationSettings()

            // App info
            is SettingsButton.AppVersion -> interactor.openLegalInformationActivity()

            // Debug
            is SettingsButton.ShowDebugInfo -> interactor.doShowDebugInfo()
            is SettingsButton.SendDebugInfo -> interactor.doSendDebugInfo()
            is SettingsButton.SwitchApp -> interactor.switchApp()
            is SettingsButton.OpenDevelopmentScreen -> interactor.openSettingsDevelopmentScreen()

            // News cache
            is SettingsButton.DeleteNewsCache -> interactor.deleteNewsCache()
            is SettingsButton.StartOfflineNewsDownload -> interactor.startOfflineNewsDownload()
            is SettingsButton.CancelNewsDownload -> interactor.cancelNewsDownload()

            // Account
            is SettingsButton.SignIn -> interactor.doSignIn()
            is SettingsButton.SignOut -> interactor.doSignOut()
            is SettingsButton.Register -> interactor.register()

            // Purchases
            is SettingsButton.RestorePurchases -> interactor.doRestorePurchases()
            is SettingsButton.DeleteAccount -> interactor.doDeleteAccount(userProfile, button.urlTemplate)

            is SettingsButton.Custom -> {
                interactor.customButtonAction(button)
            }
        }.let {}
    }

    public fun onToggleSelection(type: ToggleType, index: Int) {
        when (type) {
            ToggleType.STORAGE_SELECTION -> {
                // The index selects a StorageOption by position, so an out-of-range index such as
                // -1 is ignored. The negative callback rebuilds the model so that it reflects the
                // stored location again.
                val option = StorageOption.entries.getOrNull(index) ?: return
                interactor.setStorageLocation(userProfile, option, negativeCallback = { refresh() })
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    private fun refresh() {
        // Incrementing guarantees a new value; setting a constant would be dropped by the state
        // flow as equal.
        refreshRequests.update { it + 1 }
    }
}
