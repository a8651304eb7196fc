/*
 * Routes customer and product recommendation requests to their own RecommendationsNetworking.
 * Either instance may be null. In that case, calls for that kind return an erroring Single instead
 * of throwing. CompositionRecommendationsFetch then turns that error into an empty result.
 */
package fi.selbenix.booklibraryui.recommendations

import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.rxjava.Single

class RecommendationsProvider(
    private val customerRecommendationsNetworking: RecommendationsNetworking?,
    private val productRecommendationsNetworking: RecommendationsNetworking?
) {

    private fun recommendations(
        networking: RecommendationsNetworking?,
        requests: RecommendationsRequests,
        etag: String?
    ) =
        networking?.recommendations(requests, etag) ?: Single.error(Exception("no networking available for recommendations"))

    fun customerRecommendations(
        requests: RecommendationsRequests,
        etag: String? = null
    ) =
        recommendations(customerRecommendationsNetworking, requests, etag)

    fun productRecommendations(
        requests: RecommendationsRequests,
        etag: String? = null
    ) =
        recommendations(productRecommendationsNetworking, requests, etag)
}
