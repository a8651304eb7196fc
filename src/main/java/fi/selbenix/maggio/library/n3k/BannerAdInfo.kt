/*
 * Exposes a banner ad to expression evaluation as a namespace with the single name staticHeight;
 * any other key yields null.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.news.banner.NewsBannerAd

data class BannerAdInfo(val bannerAd: NewsBannerAd) : EvaluationNamespace {

    override fun get(key: String): Any? {
        return when (key) {
            "staticHeight" -> bannerAd.staticHeight
            else -> null
        }
    }
}
