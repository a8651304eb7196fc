/*
 * Says whether a book may be opened, and why not when it may not.
 */
package fi.selbenix.booklibraryui

enum class BookOpeningPolicy {
    ALLOW,
    DENY;

    enum class DenialReason {
        NO_ACCESS,
        NO_ENTITLEMENTS,
        NO_TOKEN,
        NETWORK_ERROR,
        DENIED_BY_HOST
    }

    var denialReason: DenialReason? = null
        private set

    companion object {
        /**
         * Stores the reason on the DENY constant and returns DENY; ALLOW's reason is never set.
         */
        fun deny(denialReason: DenialReason) = DENY.apply {
            this.denialReason = denialReason
        }
    }
}
