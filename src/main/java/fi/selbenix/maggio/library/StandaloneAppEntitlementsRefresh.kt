package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.login.oauth2.OAuth2Credentials

// Without an id token the user is logged out, so stale entitlements are cleared before refreshing
internal suspend fun EntitlementsProvider.refreshEntitlementsForCredentials(credentials: OAuth2Credentials) {
    if (credentials.idToken == null) {
        clearEntitlements()
    }
    // Runs whether or not entitlements were cleared, ignoring expiry and background state.
    refreshEntitlementsIgnoringExpiryAndBackgroundState()
}
