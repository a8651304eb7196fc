// Stand-in for the display-ad SDK's HTML ad model (no registry serves the SDK), written from the
// renderer selector: the ad's markup or script URL, its tracking script, portrait size and whether
// its impression pixel is in the markup.
package com.callara.displaysdk.model

data class SASHtmlAd(
    val htmlContent: String?,
    val scriptUrl: String?,
    val trackingScript: String?,
    val portraitWidth: Int?,
    val portraitHeight: Int?,
    val isImpressionPixelInAdMarkup: Boolean,
)
