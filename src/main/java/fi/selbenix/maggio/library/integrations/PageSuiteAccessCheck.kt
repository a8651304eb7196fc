/*
 * Decides whether the current user may open a PageSuite publication by matching the entitlements
 * its access rules require against those in the user's stored token. Every denial also schedules
 * the in-app purchase paywall through one shared, volatile debounce job.
 */
package fi.selbenix.maggio.library.integrations

import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import fi.selbenix.pagesuite.AccessCheck
import fi.selbenix.pagesuite.AccessControl
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

internal class PageSuiteAccessCheck : AccessCheck {
    private val userProfile = Provider.static.userProfile

    @Volatile
    private var paywallDebounceJob: Job? = null

    private val navigationCoordinator: NavigationCoordinator?
        get() = Provider.navigationCoordinator.value

    // Debounces repeated requests so that the paywall is shown only once.
    private fun showPaywall() {
        // Cancelling the pending job first restarts the 100 ms wait on each call. For example,
        // three denials 30 ms apart show the paywall once, 100 ms after the last one.
        paywallDebounceJob?.cancel()
        paywallDebounceJob = launchWithOuterScope(Scopes.main) {
            delay(100.milliseconds)
            navigationCoordinator?.showIapPaywallView(emptyMap())
            paywallDebounceJob = null
        }
    }

    override fun hasAccess(
        entitlements: MutableList<AccessControl>,
        identifier: String,
    ): Boolean {
        // Gathers the entitlements of every rule that lists this identifier, and the set step
        // drops duplicates.
        val requiredEntitlements = entitlements
            .filter { it.publicationIds.contains(identifier) }
            .flatMap { it.entitlements }
            .toMutableSet()
            .toList()

        // A publication that no rule covers, or whose rules name no entitlements, is open to
        // everyone.
        if (requiredEntitlements.isEmpty()) {
            return true
        }

        val token = userProfile.distfreeToken
        if (token == null) {
            showPaywall()
            return false
        }

        val jwt = Jwt(token)
        // A token whose entitlements cannot be read is treated the same as having no token.
        val normalizedEntitlements = jwt.entitlements ?: run {
            showPaywall()
            return false
        }

        // One shared entitlement is enough to grant access.
        val hasAccess = requiredEntitlements.any(normalizedEntitlements::contains)

        if (hasAccess) {
            return true
        } else {
            showPaywall()
            return false
        }
    }
}
