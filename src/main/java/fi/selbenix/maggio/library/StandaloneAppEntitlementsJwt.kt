/*
 * Returns the provider's jwt, or null when no provider exists.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.entitlements.EntitlementsProvider

internal suspend fun EntitlementsProvider?.entitlementsJwt(): String? {
    return this?.jwt
}
