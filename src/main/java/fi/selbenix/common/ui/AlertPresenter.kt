/*
 * Shows remotely described alerts one after another as list dialogs and uses stored preferences to
 * decide whether each alert appears. presentAlerts takes the first alert and handles the rest from
 * its whenDone callback, so the next alert is considered only after the previous one is dismissed
 * or skipped. presentAlert applies the skip rules and records the show time. showAlert builds the
 * dialog and sends each button URL either to an in-app action or to an external opener. An
 * ALWAYS_QUIT alert ends the process instead of continuing.
 */
package fi.selbenix.common.ui

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.showBackgroundPermissionPrompt
import java.net.URL
import java.util.Date
import kotlin.system.exitProcess

object AlertPresenter {
    /**
     * A button URL whose host equals HOST is handled in the app, and the action is chosen by a
     * path that starts with "/" followed by its name.
     */
    interface CustomActions {
        val name: String

        data object RequestBackgroundPermission : CustomActions {
            override val name: String = "request-background-permission"
        }

        companion object {
            const val HOST = "richie-books-app"
        }
    }

    private fun handleCustomAction(url: URL, context: Context) {
        // This is a prefix match, so any path that begins with this name triggers the prompt, and
        // other custom paths do nothing.
        if (url.path.startsWith("/" + CustomActions.RequestBackgroundPermission.name)) {
            showBackgroundPermissionPrompt(context)
        }
    }

    private fun showAlert(context: Context, alertData: AlertDescription, whenDone: (() -> Unit)?) {
        val alert = AlertDialog.Builder(context)
        alert.setCustomTitle(AlertPresenterKt.titleViewForAlert(context, alertData.title))
        // The index which maps back to the buttons list because the titles array keeps the same
        // order.
        alert.setItems(alertData.buttons.map { it.title }.toTypedArray()) { dialog, which ->
            val buttonUrl = alertData.buttons[which].actionUrl

            if (buttonUrl != null) {
                if (buttonUrl.host == CustomActions.HOST) {
                    handleCustomAction(buttonUrl, context)
                } else {
                    CommonIntentLauncher.openUrl(buttonUrl.toString(), context)
                }
            }

            // The button's action is launched first. For ALWAYS_QUIT the process then exits,
            // whenDone never runs, and no later alert is shown.
            if (alertData.nagType == AlertDescription.NagType.ALWAYS_QUIT) {
                exitProcess(0)
            } else {
                whenDone?.invoke()
            }
        }
        // Cancelling with back or an outside tap follows the same quit-or-continue rule as picking
        // a button.
        alert.setOnCancelListener {
            if (alertData.nagType == AlertDescription.NagType.ALWAYS_QUIT) {
                exitProcess(0)
            } else {
                whenDone?.invoke()
            }
        }
        alert.create().show()
    }

    private fun presentAlert(
        context: Context,
        preferences: SharedPreferences,
        alertData: AlertDescription,
        whenDone: () -> Unit,
    ) {
        val versionInfo = AndroidVersionUtils.packageInfo(context)

        // An alert whose identifier matches the stored lastAlertIdentifierKey is skipped whatever
        // its nag type or version cap.
        if (preferences.getString("lastAlertIdentifierKey", null) == alertData.identifier) {
            whenDone()
            return
        }

        val appVersion = versionInfo.versionCode
        val maxVersion = alertData.maxVersion

        val key = "lastshown ${alertData.identifier}"
        // A value of 0 means the alert was never shown, which is what ONCE relies on.
        val lastShownInMilliseconds = preferences.getLong(key, 0)
        val nowInMilliseconds = Date().time
        // ALWAYS shows again only after more than five minutes. For example, last shown at
        // 1,000,000 ms and now at 1,300,001 ms gives a gap of 300,001, which is above 300,000, so
        // the alert shows.
        val nagAlways = alertData.nagType == AlertDescription.NagType.ALWAYS && nowInMilliseconds - lastShownInMilliseconds > (5 * 60 * 1000L)
        val nagOnce = alertData.nagType == AlertDescription.NagType.ONCE && lastShownInMilliseconds == 0L
        val nagAlwaysQuit = alertData.nagType == AlertDescription.NagType.ALWAYS_QUIT
        // An alert modified after its last showing appears again whatever its nag type. A missing
        // modified date counts as 0 and never triggers this.
        val updated = (alertData.modified?.time ?: 0L) > lastShownInMilliseconds

        // The version cap is checked before the nag rules. With maxVersion 120, an app at
        // versionCode 121 skips the alert even if it is ALWAYS_QUIT.
        if (maxVersion != null && appVersion > maxVersion) {
            whenDone()
            return
        }

        if (!nagAlways && !nagOnce && !nagAlwaysQuit && !updated) {
            whenDone()
            return
        }

        showAlert(context, alertData, whenDone)
        // The show time is saved as soon as the dialog is shown, not when the user dismisses it.
        preferences.edit {
            putLong(key, nowInMilliseconds)
        }
    }

    fun presentAlerts(context: Context, alerts: List<AlertDescription>, name: String? = null, whenDone: (() -> Unit)? = null) {
        val alertData = alerts.firstOrNull()

        if (alertData == null) {
            whenDone?.invoke()
            return
        }

        // Without a name, the legacy preferences are used.
        val preferences = name?.let { context.getSharedPreferences(it, Context.MODE_PRIVATE) }
            ?: run { AndroidVersionUtils.legacyPreferences(context) }

        presentAlert(context, preferences, alertData) {
            // Each step drops the head of the list, and the caller's whenDone runs only once the
            // list is empty.
            presentAlerts(context, alerts.drop(1), name, whenDone)
        }
    }
}
