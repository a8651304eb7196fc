/*
 * Defines the closed set of entitlement failures as exceptions, so they can be thrown and matched
 * exhaustively in when expressions; only Network passes its cause on to Exception, while Other
 * keeps its throwable as a plain field.
 */
package fi.selbenix.booklibraryui.entitlements

import fi.selbenix.common.shared.TokenProvider

sealed class FailureReason(cause: Throwable? = null) : Exception(cause) {
    companion object {
        /**
         * Maps [TokenProvider.RequestReason] to [FailureReason]
         */
        fun fromRequestReason(reason: TokenProvider.RequestReason): FailureReason {
            // NoToken and NoAccess both become NoAccess, so callers cannot tell them apart.
            return when (reason) {
                is TokenProvider.RequestReason.NoToken -> NoAccess()
                is TokenProvider.RequestReason.NoAccess -> NoAccess()
                is TokenProvider.RequestReason.NoEntitlements -> NoEntitlements()
            }
        }
    }

    class NoAccess : FailureReason()
    class NoEntitlements : FailureReason()
    class BookDownloadFailed : FailureReason()
    class NotFound : FailureReason()
    class Other(val throwable: Throwable? = null) : FailureReason()
    class Network(cause: Throwable) : FailureReason(cause)
    data class MissingMetadata(val errorMessage: String) : FailureReason()
}
