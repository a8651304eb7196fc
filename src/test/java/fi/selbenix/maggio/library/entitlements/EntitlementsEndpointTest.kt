/*
 * Checks two entitlements helpers: EntitlementsEndpoint.create, which turns a configured method
 * string into a request method, and AccountLink.linksFrom, which filters settings links.
 */
package fi.selbenix.maggio.library.entitlements

import android.app.Application
import fi.selbenix.common.urldownload.URLDownload
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EntitlementsEndpointTest {
    @Test
    fun theConfiguredMethodIsReadLenientlyWithPostAsFallback() {
        val url = "https://entitlements.example/v1"
        // Method names match regardless of case, so "get" gives GET.
        assertEquals(URLDownload.RequestMethod.GET, EntitlementsEndpoint.create(url, "get").method)
        assertEquals(URLDownload.RequestMethod.PUT, EntitlementsEndpoint.create(url, "PUT").method)
        // A null, blank or unknown method name all fall back to POST.
        for (method in listOf(null, " ", "FETCH")) {
            assertEquals(URLDownload.RequestMethod.POST, EntitlementsEndpoint.create(url, method).method)
        }
    }

    @Test
    fun accountLinksKeepOnlyEntriesWithATitleAndAUrl() {
        // An entry with a blank title or an invalid URL is dropped. A null third field becomes
        // false, as the Help entry shows.
        val links = AccountLink.linksFrom(listOf(
            EntitlementsResponse.SettingsLink("Account", "https://account.example/", true),
            EntitlementsResponse.SettingsLink("Help", "https://help.example/", null),
            EntitlementsResponse.SettingsLink(" ", "https://x.example/", true),
            EntitlementsResponse.SettingsLink("Broken", "not a url", true),
        ))
        assertEquals(listOf(AccountLink("Account", "https://account.example/", true), AccountLink("Help", "https://help.example/", false)), links)
    }
}
