/*
 * Shows the config's alert, if present, and hands the continuation to the alert presenter; without
 * an alert, the continuation runs immediately.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.ui.AlertPresenter

object AppconfigAlertPresenter {
    fun presentAlert(context: Context, config: BooksConfig, continuation: (() -> Unit)? = null) {
        config.alert?.let { alert ->
            AlertPresenter.presentAlerts(context, listOf(alert), "fi.selbenix.booklibraryui.AppconfigAlertPresenter", continuation)
            // Returning here stops the continuation running twice.
            return
        }
        continuation?.invoke()
    }

}
