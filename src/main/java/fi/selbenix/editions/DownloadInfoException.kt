package fi.selbenix.editions

/**
 * Why the download info of an edition could not be had.
 */
sealed class DownloadInfoException(message: String) : Exception(message) {
    object Unknown : DownloadInfoException("Unknown error")
    object NoEntitlements : DownloadInfoException("No entitlements for the edition")
    object InvalidEntitlements : DownloadInfoException("Invalid entitlements")
    object EntitlementsExpired : DownloadInfoException("Entitlements expired")
    object NoToken : DownloadInfoException("No token")
    object Network : DownloadInfoException("Network error")
}
