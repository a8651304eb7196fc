package fi.selbenix.maggio.library.paywall

import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.rxjava.Single

/**
 * The news access label ("access", "no_access" or "unknown") that the paywall pages which no
 * article opened (sign-in, register, welcome) get: whether the user's entitlements token holds
 * any entitlement; "unknown" when the app has no entitlements.
 */
fun legacyAccessInformation(): Single<String> =
    Provider.asyncOptionalSingle { it.entitlementsProvider }.map { entitlements ->
        val provider = entitlements.value ?: return@map "unknown"
        if (provider.jwt?.let { Jwt(it) }?.entitlements.isNullOrEmpty()) "no_access" else "access"
    }
