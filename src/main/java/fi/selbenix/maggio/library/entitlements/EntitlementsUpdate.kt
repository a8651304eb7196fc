/*
 * Result of an entitlements update: a nullable JWT, or a nullable error.
 */
package fi.selbenix.maggio.library.entitlements

sealed class EntitlementsUpdate {

    data class Success(val jwt: String?) : EntitlementsUpdate()

    data class Failure(val error: Throwable?) : EntitlementsUpdate()
}
