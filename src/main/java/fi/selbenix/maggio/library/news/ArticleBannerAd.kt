package fi.selbenix.maggio.library.news

/**
 * An ad slot of an article page: the ad provider's name, the slot's ad data and the slot's whole
 * JSON as the page sent it, which is handed back to the page when the ad has loaded. Equal slots
 * are the same ad.
 */
data class ArticleBannerAd(val provider: String, val adData: String, val json: String)
