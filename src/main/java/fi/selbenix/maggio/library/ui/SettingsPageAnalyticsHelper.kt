/*
 * Each of the four public methods writes one analytics event that has a fixed name and no
 * attributes, through the private write.
 */
package fi.selbenix.maggio.library.ui

import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.LibraryAnalytics

/** Writes the analytics events of the settings page. */
internal object SettingsPageAnalyticsHelper {
    fun onUserOpenedSettings() = write("Settings: opened")

    fun onUserTouchedLoginButton() = write("Settings: sign in tapped")

    fun onUserTouchedLogoutButton() = write("Settings: sign out tapped")

    fun onPrivacyPolicyConsentButtonTapped() = write("Settings: privacy policy consent tapped")

    private fun write(name: String) = LibraryAnalytics.write(Event.create(name))
}
