package fi.selbenix.maggio.library.notifications.settingsui

import android.view.View

import androidx.core.graphics.Insets
import androidx.core.view.updatePadding

import fi.selbenix.maggio.library.standalone.R

/**
 * Applies the top and bottom insets as padding of the settings root view.
 */
class PushNotificationSettingsInsetsListener(private val view: View) : suspend (Insets) -> Unit {

    override suspend fun invoke(insets: Insets) {
        // Only top and bottom padding change, so the root's existing left and right padding stay
        // as they are.
        view.findViewById<View>(R.id.m_push_notification_settings_ui_root)?.updatePadding(
            top = insets.top,
            bottom = insets.bottom
        )
    }
}
