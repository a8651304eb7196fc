/*
 * Holds the parsed recommendation lists, the response etag and its EtagDownload outcome.
 */
package fi.selbenix.booklibraryui.recommendations

import fi.selbenix.common.networking.EtagDownload

data class RecommendationsResult(
    val recommendations: List<Recommendations>,
    val etag: String?,
    val etagResult: EtagDownload.Result
) {

    companion object {
        /**
         * This is the fallback for a failed fetch: no lists, no etag, and a FAILED outcome.
         */
        fun empty() =
            RecommendationsResult(
                listOf(),
                null,
                EtagDownload.Result.FAILED
            )
    }
}
