package fi.selbenix.maggio.library.event

import fi.selbenix.common.analytics.Event

/** Records that the user opened the external link [url] from the settings page. */
fun onSettingsExternalLinkTapped(url: String) {
    LibraryAnalytics.write(Event.create("Settings: external link tapped").withAttribute("Url", url))
}
