/*
 * Handles the actions the settings screen triggers: signing in and out, restoring purchases,
 * opening policy, debug, licence and display screens, managing the offline news cache and changing
 * the storage location. Most methods hand off to the injected NavigationCoordinator,
 * UniversalLinkOpener, IapRestorer or SettingsNewsCache, or start an activity from the held
 * Activity. Changing storage takes two steps: the instance method asks for confirmation in a
 * dialog, then the companion method saves the new option, wipes the storage directories and
 * restarts the app. When the news cache is null, its three methods do nothing.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.notifications.PushNotificationsConfiguration
import fi.selbenix.common.utils.showBackgroundPermissionPrompt
import fi.selbenix.maggio.library.AppSelector
import fi.selbenix.maggio.library.AppUtils
import fi.selbenix.maggio.library.DataStorage
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.operations.IapRestorer
import fi.selbenix.maggio.library.event.onSettingsExternalLinkTapped
import fi.selbenix.maggio.library.news.SelectionItemAction
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.DebugInfoSender
import fi.selbenix.maggio.library.util.UniversalLinkOpener

internal class SettingsPageInteractor(
    private val activity: Activity,
    private val settingsNewsCache: SettingsNewsCache?,
    private val navigationCoordinator: NavigationCoordinator,
    private val universalLinkOpener: UniversalLinkOpener,
    private val iapRestorer: IapRestorer,
    private val userProfile: UserProfile,
) {
    /**
     * A getter rather than a stored value, so each read picks up the profile's current push
     * configuration.
     */
    private val pushConfig: PushNotificationsConfiguration?
        get() = userProfile.pushNotificationsConfiguration

    private val debugInfoSender = DebugInfoSender(activity)
    private val logOutInteractor: LogOutInteractor = LogOutInteractor()

    public fun register() {
        navigationCoordinator.showModalRegisterUserView(emptyMap())
    }

    public fun doSignIn() {
        SettingsPageAnalyticsHelper.onUserTouchedLoginButton()
        navigationCoordinator.showModalSignInView(emptyMap())
    }

    public fun doSignOut() {
        SettingsPageAnalyticsHelper.onUserTouchedLogoutButton()
        // The presenter handed to this callback may be null, so popToRoot is called only when
        // there is one.
        Provider.fragmentPresenter.last { presenter ->
            presenter?.popToRoot()
        }
        logOutInteractor.logOut(true)
    }

    public fun doRestorePurchases() {
        iapRestorer.restorePurchases(activity)
    }

    public fun doShowPrivacyPolicy() {
        navigationCoordinator.showPrivacyPolicyFragment()
        SettingsPageAnalyticsHelper.onPrivacyPolicyConsentButtonTapped()
    }

    public fun doShowPushNotificationSettings() {
        // With no asset name the built-in push settings UI is shown; otherwise the view is built
        // from that asset.
        val assetName = pushConfig?.assetName
        if (assetName == null) {
            navigationCoordinator.showPushNotificationSettingsUI()
        } else {
            navigationCoordinator.showViewFromAsset(assetName)
        }
    }

    /**
     * Uses the userProfile passed in, which shadows the class field of the same name.
     */
    public fun doDeleteAccount(userProfile: UserProfile, url: String) {
        var url = url
        // The placeholder is replaced with the user name in URL-safe Base64 without line breaks.
        // For example, the name "ab" becomes "YWI=", because padding is kept.
        if (url.contains("{base64}")) {
            val userName = userProfile.userName
            // Without a user name the URL is not opened at all, so no link with the placeholder
            // left in it is launched.
            if (userName == null) {
                return
            }

            val base64 = Base64.encode(userName.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)

            url = url.replace("{base64}", String(base64, Charsets.UTF_8))
        }

        CommonIntentLauncher.openUrl(url, activity)
    }

    public fun doSendDebugInfo() {
        debugInfoSender.sendDebugInfo()
    }

    public fun doShowDebugInfo() {
        // Nothing is shown when there is no debug info to display.
        val debugInfo = debugInfoSender.debugInfo ?: return
        val intent = TextDisplayActivity.createIntent(activity, TextContent.RawString(debugInfo))
        activity.startActivity(intent)
    }

    public fun showBackgroundAudioPrompt() {
        showBackgroundPermissionPrompt(activity)
    }

    public fun openLegalInformationActivity() {
        val intent = TextDisplayActivity.createIntent(activity, TextContent.StringResource(R.raw.licenses))
        activity.startActivity(intent)
    }

    public fun switchApp() {
        AppSelector.INSTANCE.clearAndRestart(activity)
    }

    public fun openExternalUrl(url: String, context: Context) {
        // The universal link opener gets the first try. Only when it reports NOT_HANDLED does the
        // URL go to the generic launcher. The tap event is recorded in both cases.
        val action = universalLinkOpener.tryToOpenUniversalLink(url, NavigationSource.UniversalLink(url), null) {
            // no-op
        }
        if (action == SelectionItemAction.NOT_HANDLED) {
            CommonIntentLauncher.openUrl(url, context)
        }
        onSettingsExternalLinkTapped(url)
    }

    public fun deleteNewsCache() {
        settingsNewsCache?.delete()
    }

    public fun cancelNewsDownload() {
        settingsNewsCache?.cancel()
    }

    public fun startOfflineNewsDownload() {
        settingsNewsCache?.cache()
    }

    public fun openDisplaySettings() {
        val intent = Intent(Settings.ACTION_DISPLAY_SETTINGS)
        activity.startActivity(intent)
    }

    public fun customButtonAction(custom: SettingsButton.Custom) {
        // Without a registered external handler the tap is ignored.
        val handler = Provider.externalActionHandler.value ?: return
        handler.handleAction(custom.typeName, custom.extras)
    }

    public fun setStorageLocation(userProfile: UserProfile, newLocation: StorageOption, negativeCallback: () -> Unit) {
        // Choosing the current location shows no dialog and does not call negativeCallback.
        if (newLocation == userProfile.storageLocation) {
            return
        }

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.ui_data_storage_alert_title))
        builder.setMessage(activity.getString(R.string.ui_data_storage_alert_message))
        // Confirming calls the companion overload that takes an Activity, not this method, so no
        // second dialog appears.
        builder.setPositiveButton(
            activity.getString(R.string.ui_data_storage_alert_positive),
        ) { _, _ ->
            setStorageLocation(userProfile, newLocation, activity)
        }
        builder.setNegativeButton(activity.getString(R.string.ui_data_storage_alert_negative)) { _, _ ->
            negativeCallback()
        }
        // Dismissing the dialog by cancelling also runs negativeCallback, so the caller hears of
        // every outcome other than confirmation.
        builder.setOnCancelListener { negativeCallback() }

        // If the dialog cannot be shown, the error is only logged and neither callback runs.
        try {
            builder.create().show()
        } catch (e: Exception) {
            Log.error(e)
        }
    }

    public fun openSettingsDevelopmentScreen() {
        navigationCoordinator.openSettingsDevelopmentScreen()
    }

    public fun openAsset(path: String) {
        navigationCoordinator.showViewFromAsset(path)
    }

    public companion object {
        @JvmStatic
        public fun setStorageLocation(userProfile: UserProfile, newLocation: StorageOption, activity: Activity) {
            // The new location is saved before the data is wiped and the app restarts, so the
            // restarted app starts with the new location.
            userProfile.storageLocation = newLocation
            clearAndDeleteAppData(userProfile, activity)
            AppUtils.restartApp(activity)
        }

        private fun clearAndDeleteAppData(userProfile: UserProfile, activity: Activity) {
            // ETags are cleared along with the files, so later requests do not reuse validators
            // for content that has been deleted.
            userProfile.clearETags()

            // The directory of every storage option is deleted, not only the old one. Options
            // whose directory resolves to null are skipped.
            for (value in StorageOption.values()) {
                val dataLocation = DataStorage.INSTANCE.storageDir(activity, value)
                if (dataLocation != null) {
                    Helpers.deleteDirectory(dataLocation)
                }
            }
        }
    }
}
