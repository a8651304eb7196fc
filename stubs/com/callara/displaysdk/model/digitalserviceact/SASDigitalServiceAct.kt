// Stand-in for the display-ad SDK's Digital Services Act transparency model (no registry serves
// the SDK), written from the ad response parser that builds it from the ad's "dsa" object.
package com.callara.displaysdk.model.digitalserviceact

/** Whether the advertiser renders the DSA transparency itself ("adrender": 0 or 1). */
enum class SASDigitalServiceActConfigAdRender(val code: Int) {
    WILL_NOT_RENDER(0),
    WILL_RENDER(1);

    companion object {
        /** Throws for a code that is not one of the above, so the caller drops the whole config. */
        fun from(code: Int): SASDigitalServiceActConfigAdRender =
            values().firstOrNull { it.code == code } ?: throw IllegalArgumentException("adrender $code")
    }
}

/** Whether the publisher renders the DSA transparency ("pubrender": 0, 1 or 2). */
enum class SASDigitalServiceActConfigPubRender(val code: Int) {
    CANNOT_RENDER(0),
    COULD_RENDER(1),
    WILL_RENDER(2);

    companion object {
        /** Throws for a code that is not one of the above, so the caller drops the whole config. */
        fun from(code: Int): SASDigitalServiceActConfigPubRender =
            values().firstOrNull { it.code == code } ?: throw IllegalArgumentException("pubrender $code")
    }
}

/** One transparency entry: the domain that did the targeting and its DSA parameter codes. */
data class SASDigitalServiceActConfigTransparency(val domain: String, val dsaParams: List<Int>)

/** The DSA configuration received with an ad, with the raw JSON it was read from. */
data class SASReceivedDigitalServiceActConfig(
    val behalf: String,
    val paid: String,
    val adRender: SASDigitalServiceActConfigAdRender,
    val pubRender: SASDigitalServiceActConfigPubRender,
    val transparencies: List<SASDigitalServiceActConfigTransparency>,
    val jsonResponse: String,
)
