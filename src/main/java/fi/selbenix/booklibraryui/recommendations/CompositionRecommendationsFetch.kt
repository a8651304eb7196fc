/*
 * Fetches recommendations for several composition members at once and returns them as one map from
 * member to result. Each member carrying customer or product requests becomes a Request, and
 * recommendations() routes it to the matching RecommendationsProvider call with its optional etag.
 * The per-member Singles are zipped, so the map arrives only when every request has finished. The
 * call must be made on the main thread.
 */
package fi.selbenix.booklibraryui.recommendations

import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.common.Assertions
import fi.selbenix.common.unsafeCast
import fi.selbenix.rxjava.Single

class CompositionRecommendationsFetch(
    private val recommendationsProvider: RecommendationsProvider
) {

    class NoRequestsException : Exception()

    fun fetchRecommendations(
        compositionMembers: List<CompositionMember>,
        etagsByProductId: Map<CompositionMember, String>? = null
    ): Single<Map<CompositionMember, RecommendationsResult>> {
        Assertions.assertMainThread()

        /**
         * Customer requests take precedence: a member with both kinds yields only a CUSTOMER
         * request, and a member with neither is dropped, so three members where one has neither
         * give two requests.
         */
        val requests = compositionMembers.mapNotNull { member ->
            when {
                member.customerRecommendations != null -> {
                    RequestType.CUSTOMER to member.customerRecommendations
                }
                member.productRecommendations != null -> {
                    RequestType.PRODUCT to member.productRecommendations
                }
                else -> {
                    null
                }
            }?.let { (requestType, recommendations) ->
                Request(
                    member,
                    recommendations,
                    requestType,
                    etagsByProductId?.get(member)
                )
            }
        }

        /**
         * With no requests at all, the caller gets NoRequestsException rather than an empty map.
         */
        if (requests.isEmpty()) {
            return Single.error(NoRequestsException())
        }

        return Single.zip(
            requests.map { request ->
                // A failed fetch yields an empty result instead of failing the whole batch
                recommendations(request).onErrorReturn {
                    RecommendationsResult.empty()
                }.map { result ->
                    request.member to result
                }
            }
        ) {
            // zip passes the results back as untyped elements, so each is cast back to its member
            // and result pair before being collected into the map; if two members are equal, the
            // later one's entry is kept.
            it.map { result -> result.unsafeCast<Pair<CompositionMember, RecommendationsResult>>() }
                .associate(fun(value: Pair<CompositionMember, RecommendationsResult>): Pair<CompositionMember, RecommendationsResult> {
                    return value
                })
        }
    }

    /**
     * The request type picks the provider endpoint, and the etag is passed through unchanged.
     */
    private fun recommendations(request: Request) =
        when (request.type) {
            RequestType.PRODUCT -> {
                recommendationsProvider.productRecommendations(request.requests, request.etag)
            }
            RequestType.CUSTOMER -> {
                recommendationsProvider.customerRecommendations(request.requests, request.etag)
            }
        }

    enum class RequestType {
        CUSTOMER,
        PRODUCT
    }

    data class Request(
        val member: CompositionMember,
        val requests: RecommendationsRequests,
        val type: RequestType,
        val etag: String?
    )
}
