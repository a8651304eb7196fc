/*
 * Keeps two analytics attributes current: the user token from the entitlements provider and an
 * access level based on whether a paywall exists. The constructor pushes both once, then pushes
 * them again on every token emission, and the subscription is held by the supplied dispose bag.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.news.analytics.NewsEventAccessLevel
import fi.selbenix.rxjava.disposables.CompositeDisposable

class AccessLevelAnalytics(
    private val entitlementsProvider: EntitlementsProvider,
    private val paywall: NewsPaywall?,
    private val disposeBag: CompositeDisposable
) {
    private fun updateAccessLevelAnalytics() {
        // A null token takes the removal branch, so no token entry is added.
        entitlementsProvider
            .jwt
            ?.let { jwt -> LibraryAnalytics.addExternalAttributes(mapOf("UserToken" to jwt)) }
            ?: LibraryAnalytics.removeExternalAttribute("UserToken")

        LibraryAnalytics.addExternalAttributes(mapOf("AccessLevel" to accessLevel().analyticsValue))
    }

    /**
     * Any non-null paywall gives METERED_ACCESS and null gives NO_ACCESS; entitlements play no
     * part here.
     */
    fun accessLevel(): NewsEventAccessLevel {
        return paywall?.let {
            NewsEventAccessLevel.METERED_ACCESS
        } ?: NewsEventAccessLevel.NO_ACCESS
    }

    init {
        updateAccessLevelAnalytics()

        entitlementsProvider
            .jwtObservable
            .subscribeBy { updateAccessLevelAnalytics() }
            .disposeIn(disposeBag)
    }
}
