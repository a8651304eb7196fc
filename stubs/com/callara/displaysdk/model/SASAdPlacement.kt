// Stand-in for the display-ad SDK's ad placement (no registry serves the SDK), written from its
// caller: the site, page and format that an ad is asked for, with optional keyword targeting.
package com.callara.displaysdk.model

data class SASAdPlacement(
    val siteId: Long,
    val pageId: Long,
    val formatId: Long,
    val keywordTargeting: String?,
)
