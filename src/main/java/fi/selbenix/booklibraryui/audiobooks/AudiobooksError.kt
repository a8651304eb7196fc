/*
 * Defines the closed set of failures the audiobook code throws as exceptions; because the class is
 * sealed, a when over it can cover every case.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import java.net.URL

sealed class AudiobooksError : Exception() {
    object PlayerNotUsable : AudiobooksError()
    data class TrackNotFound(val trackGuid: Guid) : AudiobooksError()

    data class BadResponse(
        val url: URL,
        val response: String,
        val statusCode: Int,
        val exception: Exception? = null
    ) : AudiobooksError() {
        /**
         * Only the status code and the raw body appear in the message; the optional exception is
         * kept as a field only.
         */
        override val message: String
            get() = "HTTP status code: $statusCode, response: $response"
    }

    data class BadHttpStatus(val url: URL, val statusCode: Int) : AudiobooksError() {
        override val message: String
            get() = "HTTP status code: $statusCode"
    }
}
