/*
 * Decides how an ad link from the editions reader is opened. A URL the current universal link
 * opener recognizes closes the reader and is handed to that opener, and the host is told it
 * handled the link. Any other URL goes to the in-app browser.
 */
package fi.selbenix.maggio.library.util

import fi.selbenix.common.promise.ProviderActivityLifecycleCurrentValueWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.OpenLinkDelegate
import fi.selbenix.editions.Editions
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.ui.NavigationSource

class EditionsOpenLinkDelegate : OpenLinkDelegate {

    private val editions: Editions?
        get() = Provider.editionsStandalone.get()?.editions

    private val universalLinkOpener: ProviderActivityLifecycleCurrentValueWrapper<UniversalLinkOpener>
        get() = Provider.universalLinkOpener

    override fun onOpenAdLink(url: String): OpenLinkDelegate.Action {
        // Only the opener's current value is checked; if no opener is present yet, the comparison
        // is false and the link opens in the in-app browser.
        return if (universalLinkOpener.observable.value?.value?.isUniversalLink(url) == true) {
            editions?.closeEditionReader()
            // The opener is used once a valid one is emitted, so HandledByHost is returned before
            // opening has finished.
            universalLinkOpener.validSingle.subscribeBy { universalLinkOpener ->
                universalLinkOpener.tryToOpenUniversalLink(url, NavigationSource.Editions, null) { }
            }
            OpenLinkDelegate.Action.HandledByHost.INSTANCE
        } else {
            OpenLinkDelegate.Action.InAppBrowser.INSTANCE
        }
    }

}
