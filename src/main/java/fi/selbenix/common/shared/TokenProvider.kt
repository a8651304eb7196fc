/*
 * Declares a callback-based token source: callers say why a token is needed and which operation
 * triggered the request, and get back a possibly null token through the callback.
 */
package fi.selbenix.common.shared

import java.util.UUID

interface TokenProvider {

    fun token(reason: RequestReason, trigger: TokenRequestTrigger, callback: (String?) -> Unit)

    val hasToken: Boolean

    /**
     * Reasons that carry a contentId default it to null, so a request need not name any content.
     */
    sealed class RequestReason {
        class NoEntitlements(val contentId: UUID? = null) : RequestReason()
        class NoToken(val contentId: UUID? = null) : RequestReason()
        object NoAccess : RequestReason()
    }

    enum class TokenRequestTrigger {
        BOOK_DOWNLOAD,
        USER_RATINGS_POST,
        USER_RATINGS_GET,
        READING_LIST_SYNC,
        READING_POSITION_OPERATION,
        READ_BOOKS_LIST_SYNC,
        EDITION_DOWNLOAD,
        RECOMMENDATIONS,
        PLAYLISTS,
        PROTECTED_AUDIO
    }
}
