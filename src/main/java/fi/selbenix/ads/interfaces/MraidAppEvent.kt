package fi.selbenix.ads.interfaces

import org.json.JSONObject

/**
 * Sealed, so every exhaustive when over these events stops compiling until a newly added case is
 * handled there too.
 */
sealed interface MraidAppEvent {
    data class Share(val data: Data) : MraidAppEvent {
        data class Data(val url: String, val title: String?)
    }

    data object Close : MraidAppEvent

    data object OpenSignIn : MraidAppEvent

    data class SetConsent(val consentJson: String) : MraidAppEvent

    data class SetSwipingEnabled(val isSwipingEnabled: Boolean) : MraidAppEvent

    /**
     * Places an ad into the News Article.
     */
    data class PlaceNewsArticleAd(val payload: JSONObject) : MraidAppEvent

    /**
     * Inserts the given ad payload into the News Article.
     */
    data class InsertNewsArticleAds(val payload: JSONObject) : MraidAppEvent
}
