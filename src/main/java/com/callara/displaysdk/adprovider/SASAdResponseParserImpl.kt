/*
 * Turns the JSON ad response into SASAd objects. parseMainAd reads the required "ad" object, and
 * parseMediationAds reads each entry of the optional "mediationAds" array. Both use the opt*
 * helpers, which pull impression, ad-loaded, click and viewability tracking data from one ad
 * object and return null instead of an empty list when nothing usable is found. The object keeps
 * no state, so its methods can be called in any order. Main-ad parsing throws when the ad object
 * or its adapter class name is missing, while mediation parsing logs and skips each malformed
 * entry.
 */
package com.callara.displaysdk.adprovider;

import android.webkit.URLUtil;

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerification;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerificationResource;
import com.callara.displaysdk.exception.SASInvalidAdException;
import com.callara.displaysdk.model.SASAd;
import com.callara.displaysdk.model.SASAdFormatType;
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfigAdRender;
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfigPubRender;
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfigTransparency;
import com.callara.displaysdk.model.digitalserviceact.SASReceivedDigitalServiceActConfig;
import com.callara.displaysdk.tracking.video.SASVideoTrackingEvent;
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent;
import com.callara.displaysdk.util.SASLog;
import com.callara.displaysdk.util.extension.getBooleanOrNull;
import com.callara.displaysdk.util.extension.getStringOrNull;
import com.callara.displaysdk.util.extension.toMap;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

internal object SASAdResponseParserImpl {

    /**
     * Parse main ad to a SASAd object.
     * @throws SASInvalidAdException if no ad has been found to parse
     */
    @Throws(SASInvalidAdException::class, JSONException::class)
    fun parseMainAd(adResponse: JSONObject): SASAd {

        // The "ad" object is the only required container, and without it parsing stops here with
        // SASInvalidAdException. Every later field is read from it or from its "native",
        // "extraParameters" and "bidding" children. Any of those children may be absent, and then
        // the fields read from it become null.
        val adObject = adResponse.optJSONObject("ad") ?: throw SASInvalidAdException("No ad in the AdResponse JSON.")
        val extraParameters = adObject.optJSONObject("extraParameters")
        val bidding = adObject.optJSONObject("bidding")
        val price = bidding?.optJSONObject("price")
        // closeAppearanceDelay arrives in seconds and is converted to milliseconds only when
        // positive: 3 becomes 3000, while 0 or -1 pass through unchanged. A missing or non-integer
        // value becomes null because getInt throws inside runCatching.
        val closeDelay = runCatching { adObject.getInt("closeAppearanceDelay") }
            .getOrNull()
            ?.let { if (it > 0) it * 1000 else it }

        val nativeObject = adObject.optJSONObject("native")

        val icon = nativeObject?.optJSONObject("icon")
        val image = nativeObject?.optJSONObject("coverImage")

        // Unlike most fields, this uses getString, so a missing androidAdapterClassName throws
        // JSONException out of parseMainAd instead of leaving a null.
        val className = adObject.getString("androidAdapterClassName")
        // optInt gives -1 when formatType is absent or not numeric, and that value is passed to
        // SASAdFormatType.from unchanged.
        val formatType = SASAdFormatType.from(adObject.optInt("formatType", -1))
        val integrationType = runCatching { adObject.getInt("bannerIntegrationType") }.getOrNull()
        // The main ad takes insertionId from extraParameters, whereas mediation entries read it
        // from the top level of their own object.
        val insertionId = extraParameters?.getStringOrNull("insertionId")
        val html = adObject.getStringOrNull("html")

        val scriptUrl = adObject.getStringOrNull("scriptUrl")
        val trackingScript = adObject.getStringOrNull("trackingScript")

        val impressionPixelUrls = optImpressionPixelUrls(adObject)
        val impressionPixelInADM = adObject.getBooleanOrNull("impressionPixelInADM")

        val adLoadedPixels = optAdLoadedPixels(adObject)
        val clickPixelUrls = optClickPixelUrls(adObject)
        val clickUrl = adObject.getStringOrNull("clickUrl")

        val viewabilityTrackingEvents = optViewabilityTrackingEvents(adObject)
        // Builds one tracking event per VideoEvent value from a single URL template by replacing
        // "[eventName]" with each event's name. For example, a template ending in "e=[eventName]"
        // and an event named start give a URL ending in "e=start". Events listed in
        // CONSUMABLE_EVENTS are flagged as consumable. Without a trackEvents object or
        // urlTemplate, the result is null.
        val videoTrackingEvents = nativeObject?.optJSONObject("trackEvents")
            ?.getStringOrNull("urlTemplate")
            ?.let { urlTemplate ->
                VideoEvent.values().mapNotNull { event ->
                    urlTemplate.replace("[eventName]", event.eventName).trim().let { url ->
                        SASVideoTrackingEvent(event.eventName, url, event in VideoEvent.CONSUMABLE_EVENTS)
                    }
                }.takeIf { it.isNotEmpty() }
            }

        val portraitWidth = runCatching { adObject.getInt("portraitWidth") }.getOrNull()
        val portraitHeight = runCatching { adObject.getInt("portraitHeight") }.getOrNull()
        val landscapeWidth = runCatching { adObject.getInt("landscapeWidth") }.getOrNull()
        val landscapeHeight = runCatching { adObject.getInt("landscapeHeight") }.getOrNull()
        // duration is read in seconds and stored in milliseconds as the interstitial duration, so
        // 5 becomes 5000. Unlike the close delay, every integer is multiplied, including 0.
        val skipOffsetInMilliseconds = runCatching { adObject.getInt("duration") }.getOrNull()?.let { it * 1000 }
        val wouldClickCloseAd = adObject.getBooleanOrNull("closeOnClick")
        val videoUrl = nativeObject?.getStringOrNull("videoUrl")
        val vastUrl = nativeObject?.getStringOrNull("vastUrl")
        val vastMarkup = nativeObject?.getStringOrNull("vastMarkup")
        // Each omSDKAdVerifications entry becomes one verification holding a single script
        // resource built from javascriptResourceUrl. Entries whose URL is missing or blank are
        // dropped, and vendor and verificationParameters fall back to empty strings through
        // optString. An element that is not a JSON object makes getJSONObject throw out of
        // parseMainAd. An empty result is turned into null.
        val omSdkAdVerifications =
            adObject.optJSONObject("native")?.optJSONArray("omSDKAdVerifications")?.let { jsonOmSdkAdVerifications ->
                (0 until jsonOmSdkAdVerifications.length())
                    .map { jsonOmSdkAdVerifications.getJSONObject(it) }
                    .mapNotNull { jsonOmSdkAdVerification ->
                        jsonOmSdkAdVerification.optString("javascriptResourceUrl", "").takeIf { it.isNotBlank() }
                            ?.let { javascriptResourceUrl ->
                                val vendor = jsonOmSdkAdVerification.optString("vendor")
                                val scriptResource = SCSVastAdVerificationResource(
                                    1,
                                    javascriptResourceUrl,
                                    null,
                                    true,
                                    null,
                                )

                                SCSVastAdVerification(
                                    vendor,
                                    arrayListOf(scriptResource),
                                    arrayListOf(),
                                    jsonOmSdkAdVerification.optString("verificationParameters"),
                                )
                            }
                    }.takeIf { it.isNotEmpty() }
            }
        // autoclose is an integer flag: 1 maps to true, any other integer to false, and a missing
        // native object or value to null. redirectOnFirstClick below follows the same rule.
        val autoClose = runCatching { nativeObject?.getInt("autoclose") }.getOrNull()?.equals(1)
        val skipPolicy = runCatching { nativeObject?.getInt("skipPolicy") }.getOrNull()
        val audioMode = runCatching { nativeObject?.getInt("audioMode") }.getOrNull()
        // optInt without a fallback yields 0 when videoBlurredBackground exists but has no usable
        // blurRadius. The value is null only when that object or native is missing.
        val videoBlurRadius = nativeObject?.optJSONObject("videoBlurredBackground")?.optInt("blurRadius")
        val redirectOnFirstClick = runCatching { nativeObject?.getInt("redirectOnFirstClick") }.getOrNull()?.equals(1)
        val inApp = extraParameters?.toMap()
        val backgroundColor = nativeObject?.getStringOrNull("backgroundColor")
        val creativeWidth = runCatching { nativeObject?.getInt("creativeWidth") }.getOrNull()
        val creativeHeight = runCatching { nativeObject?.getInt("creativeHeight") }.getOrNull()
        val parallaxVideoWidth = runCatching { nativeObject?.getInt("parallaxVideoWidth") }.getOrNull()
        val parallaxVideoHeight = runCatching { nativeObject?.getInt("parallaxVideoHeight") }.getOrNull()
        val parallaxMode = runCatching { nativeObject?.getInt("parallaxMode") }.getOrNull()
        val parallaxMargins = nativeObject?.optJSONObject("parallaxMargins")?.toMap()
        val channelType = runCatching { adObject.getInt("channelType") }.getOrNull()
        val adTitle = nativeObject?.getStringOrNull("title")
        val adDescription = nativeObject?.getStringOrNull("body")
        val adCallToAction = nativeObject?.getStringOrNull("callToAction")
        val sponsored = nativeObject?.getStringOrNull("sponsored")
        val rating = runCatching { nativeObject?.getDouble("rating") }.getOrNull()
        val iconUrl = icon?.getStringOrNull("url")
        val iconWidth = runCatching { icon?.getInt("width") }.getOrNull()
        val iconHeight = runCatching { icon?.getInt("height") }.getOrNull()
        val imageUrl = image?.getStringOrNull("url")
        val imageWidth = runCatching { image?.getInt("width") }.getOrNull()
        val imageHeight = runCatching { image?.getInt("height") }.getOrNull()
        val cpm = runCatching { price?.getDouble("cpm") }.getOrNull()
        val currency = price?.getStringOrNull("currency")
        // getJSONObject throws when dsa is missing or is not an object, and runCatching turns both
        // cases into null, which skips the DSA block below.
        val dsaJsonObject = runCatching {
            adObject.getJSONObject("dsa")
        }.getOrNull()

        // Inside this runCatching the dsa object is the receiver. A missing behalf, paid,
        // adrender, pubrender, domain or dsaparams, or a transparency element that is not an
        // object, discards the whole DSA config as null rather than keeping a partial one.
        val dsaConfig = dsaJsonObject?.runCatching {
            ArrayList<SASDigitalServiceActConfigTransparency>().run {
                optJSONArray("transparency")?.apply {
                    for (i in 0 until length()) {
                        // Here get(i) and length() belong to the transparency JSONArray, not to
                        // the outer list.
                        val currentTrannsparencyJson: JSONObject = get(i) as JSONObject

                        ArrayList<Int>().run {
                            val dsaParamsJsonArray = currentTrannsparencyJson.getJSONArray("dsaparams")
                            for (j in 0 until dsaParamsJsonArray.length()) {
                                add(dsaParamsJsonArray.getInt(j))
                            }

                            val currentDomain = currentTrannsparencyJson.getString("domain")

                            add(
                                SASDigitalServiceActConfigTransparency(
                                    currentDomain,
                                    this@run.toList(),
                                ),
                            )
                        }
                    }
                }

                // A missing transparency array leaves the transparency list empty without failing.
                // Here this@run is the outer transparency list, and jsonResponse keeps the raw dsa
                // JSON text alongside the parsed values.
                SASReceivedDigitalServiceActConfig(
                    behalf = getString("behalf"),
                    paid = getString("paid"),
                    adRender = SASDigitalServiceActConfigAdRender.from(getInt("adrender")),
                    pubRender = SASDigitalServiceActConfigPubRender.from(getInt("pubrender")),
                    transparencies = this@run.toList(),
                    jsonResponse = dsaJsonObject.toString(),
                )
            }
        }?.getOrNull()

        // Mediation-only fields are left null for the main ad, and vastErrorPixelUrls and
        // adParameters are always null here.
        return SASAd(
            adapterClassName = className,
            formatType = formatType,
            bannerIntegrationType = integrationType,
            insertionId = insertionId,
            htmlContent = html,
            scriptUrl = scriptUrl,
            trackingScript = trackingScript,
            impressionPixelUrls = impressionPixelUrls,
            isImpressionPixelInAdMarkup = impressionPixelInADM,
            adLoadedPixelUrls = adLoadedPixels,
            clickPixelUrls = clickPixelUrls,
            clickThroughUrl = clickUrl,
            viewabilityTrackingEvents = viewabilityTrackingEvents,
            videoTrackingEvents = videoTrackingEvents,
            portraitWidth = portraitWidth,
            portraitHeight = portraitHeight,
            landscapeWidth = landscapeWidth,
            landscapeHeight = landscapeHeight,
            interstitialDuration = skipOffsetInMilliseconds,
            closeOnClick = wouldClickCloseAd,
            closeButtonAppearanceDelay = closeDelay,
            videoUrl = videoUrl,
            vastUrl = vastUrl,
            vastMarkup = vastMarkup,
            vastErrorPixelUrls = null,
            adVerifications = omSdkAdVerifications,
            adParameters = null,
            autoCloseWhenVideoEnds = autoClose,
            skipPolicy = skipPolicy,
            audioMode = audioMode,
            blurRadius = videoBlurRadius,
            redirectOnFirstClick = redirectOnFirstClick,
            extraParameters = inApp,
            backgroundColor = backgroundColor,
            creativeWidth = creativeWidth,
            creativeHeight = creativeHeight,
            parallaxVideoWidth = parallaxVideoWidth,
            parallaxVideoHeight = parallaxVideoHeight,
            parallaxMode = parallaxMode,
            parallaxMarginsMap = parallaxMargins,
            mediationAdapterClassName = null,
            mediationSdkId = null,
            mediationSdkName = null,
            mediationServerSideParametersString = null,
            channelType = channelType,
            nativeAdTitle = adTitle,
            nativeAdBody = adDescription,
            nativeAdCallToAction = adCallToAction,
            nativeAdAdvertiser = sponsored,
            nativeAdRating = rating,
            nativeAdIconImageUrl = iconUrl,
            nativeAdIconImageWidth = iconWidth,
            nativeAdIconImageHeight = iconHeight,
            nativeAdCoverImageUrl = imageUrl,
            nativeAdCoverImageWidth = imageWidth,
            nativeAdCoverImageHeight = imageHeight,
            biddingPriceCpm = cpm,
            biddingPriceCurrency = currency,
            dsaConfig = dsaConfig,
        )
    }

    /**
     * Parse the impression pixels from the given JSON object
     */
    internal fun optImpressionPixelUrls(adObject: JSONObject): List<String>? {
        // impUrls is preferred and impUrl is the fallback. optString turns a missing impUrl into
        // an empty string, which the blank check below returns as null.
        val impression = adObject.getStringOrNull("impUrls") ?: adObject.optString("impUrl")

        // A value that is only a comma carries no URL, so it is treated like an empty one.
        if (impression.isBlank() || impression == ",") {
            return null
        }

        val impressionPixels = impression.split(Pattern.compile("\\s*,\\s*[hH][tT]{2}[pP]"))
            .mapIndexed { index, value ->
                val heading = if (index > 0) "http" else ""

                "$heading$value".trim()
            }.run {
                if (this.isNotEmpty() && this.last().endsWith(",")) {
                    this.toMutableList().apply {
                        val lastItem = this.removeAt(this.size - 1)

                        this.add(lastItem.substring(0, lastItem.length - 1).trim())
                    }
                } else {
                    this
                }
            }

        // Unlike the click and ad-loaded helpers, these URLs are not checked with
        // URLUtil.isValidUrl.
        return impressionPixels
    }

    /**
     * Parse the adLoaded pixels from the "ad" JSON object.
     */
    internal fun optAdLoadedPixels(adObject: JSONObject): List<String>? = adObject.optJSONArray("adLoaded")
        ?.run {
            (0 until length())
                .mapNotNull { i ->
                    getJSONObject(i).getStringOrNull("trackUrl")
                        ?.takeIf { url -> URLUtil.isValidUrl(url) }
                }
                .takeIf(List<String>::isNotEmpty)
                ?.toList()
        }

    /**
     * Parse the click pixels from the "ad" JSON object.
     */
    internal fun optClickPixelUrls(adObject: JSONObject) = ArrayList<String>()
        .apply {
            // optString turns each element into text, and only entries that pass
            // URLUtil.isValidUrl are kept, in array order.
            adObject.optJSONArray("trackClickUrls")?.let { jsonArray ->
                (0 until jsonArray.length()).forEach { index ->
                    val url = jsonArray.optString(index)

                    if (URLUtil.isValidUrl(url)) {
                        add(url)
                    }
                }
            }

            // countClickUrl never adds to a non-empty list. If it is missing or invalid as well,
            // the function returns null.
            if (isEmpty()) {
                // Fall back to the single count click URL when no valid track click URL is present
                adObject.getStringOrNull("countClickUrl")
                    ?.takeIf { url -> URLUtil.isValidUrl(url) }
                    ?.let { url -> add(url) }
            }
        }
        .takeIf { it.isNotEmpty() }

    /**
     * Parse the viewability tracking events from the "ad" JSON object.
     */
    fun optViewabilityTrackingEvents(adObject: JSONObject): List<SASViewabilityTrackingEvent>? = adObject
        .optJSONArray("viewCount")
        ?.run {
            val viewabilityEvents = arrayListOf<SASViewabilityTrackingEvent>()

            for (index in 0 until length()) {
                // getJSONObject throws when an element is not an object. In parseMediationAds that
                // drops the whole mediation entry, not only this event.
                val jsonViewCount = getJSONObject(index)
                val viewCountTrackUrl = jsonViewCount.optString("trackUrl")
                // duration is in seconds and becomes milliseconds as a Long. A missing value
                // becomes -1000, which the check below rejects.
                val viewabilityDuration = jsonViewCount.optInt("duration", -1) * 1000L
                // area is a percentage turned into a fraction, so 50 becomes 0.5. A missing area
                // becomes -0.01, which is rejected.
                val minimumViewablePixelPercentage = jsonViewCount.optInt("area", -1) / 100.0

                // Only events with a positive duration and an area from 0 to 100 percent are kept.
                // For example, duration 1 with area 50 is kept as 1000 ms and 0.5, while duration
                // 0 or area 150 drops that entry without affecting the others.
                if (viewabilityDuration > 0 && minimumViewablePixelPercentage >= 0 && minimumViewablePixelPercentage <= 1.0) {
                    viewabilityEvents.add(
                        SASViewabilityTrackingEvent(
                            "viewcount",
                            requireNotNull(viewCountTrackUrl),
                            viewabilityDuration,
                            minimumViewablePixelPercentage,
                        ),
                    )
                }
            }

            // An array with no accepted entries gives null rather than an empty list.
            viewabilityEvents.takeIf(List<SASViewabilityTrackingEvent>::isNotEmpty)?.toList()
        }

    /**
     * Parse mediation ads from the ad response JSON object.
     */
    fun parseMediationAds(adResponse: JSONObject): ArrayList<SASAd> {
        // A missing mediationAds array yields an empty list, never null.
        return adResponse.optJSONArray("mediationAds")
            ?.run {
                ArrayList<SASAd>()
                    .apply {
                        for (index in 0 until length()) {
                            // Elements that are not JSON objects are skipped silently, before the
                            // try block is reached.
                            val adData = this@run.get(index) as? JSONObject ?: continue

                            // Each entry is parsed inside its own try, so a bad entry is logged
                            // and skipped while the rest are still added in array order.
                            try {
                                val extraParameters = adData.optJSONObject("extraParameters")

                                val className = adData.getString("androidAdapterClassName")
                                val formatType = SASAdFormatType.from(adData.optInt("formatType", -1))
                                val integrationType = runCatching { adData.getInt("bannerIntegrationType") }.getOrNull()
                                // insertionId is read from the entry's top level, and optString
                                // gives an empty string when it is missing.
                                val insertionId = adData.optString("insertionId")

                                val impressionPixelUrls = optImpressionPixelUrls(adData)
                                val adLoadedPixels = optAdLoadedPixels(adData)
                                val clickPixelUrls = optClickPixelUrls(adData)
                                val viewabilityTrackingEvents = optViewabilityTrackingEvents(adData)

                                // The entry's width and height are stored as the portrait size,
                                // and the landscape size stays null.
                                val width = runCatching { adData.getInt("width") }.getOrNull()
                                val height = runCatching { adData.getInt("height") }.getOrNull()
                                // optString and optInt make these values fall back to an empty
                                // string and 0, so they are never null. placementInfo is null only
                                // when placementConfig is absent.
                                val networkName = adData.optString("mediationAndroidAdapterClassName")
                                val sdkId = adData.optInt("sdkId")
                                val sdkName = adData.optString("sdkName")
                                val networkPlacementInfo = adData.optJSONObject("placementConfig")?.optString("placementInfo")
                                val channelType = runCatching { adData.getInt("channelType") }.getOrNull()
                                val inApp = extraParameters?.toMap()

                                add(
                                    SASAd(
                                        adapterClassName = className,
                                        formatType = formatType,
                                        bannerIntegrationType = integrationType,
                                        insertionId = insertionId,
                                        htmlContent = null,
                                        scriptUrl = null,
                                        trackingScript = null,
                                        impressionPixelUrls = impressionPixelUrls,
                                        isImpressionPixelInAdMarkup = null,
                                        adLoadedPixelUrls = adLoadedPixels,
                                        clickPixelUrls = clickPixelUrls,
                                        clickThroughUrl = null,
                                        viewabilityTrackingEvents = viewabilityTrackingEvents,
                                        videoTrackingEvents = null,
                                        portraitWidth = width,
                                        portraitHeight = height,
                                        landscapeWidth = null,
                                        landscapeHeight = null,
                                        interstitialDuration = null,
                                        closeOnClick = null,
                                        closeButtonAppearanceDelay = null,
                                        videoUrl = null,
                                        vastUrl = null,
                                        vastMarkup = null,
                                        vastErrorPixelUrls = null,
                                        adVerifications = null,
                                        adParameters = null,
                                        autoCloseWhenVideoEnds = null,
                                        skipPolicy = null,
                                        audioMode = null,
                                        blurRadius = null,
                                        redirectOnFirstClick = null,
                                        extraParameters = inApp,
                                        backgroundColor = null,
                                        creativeWidth = null,
                                        creativeHeight = null,
                                        parallaxVideoWidth = null,
                                        parallaxVideoHeight = null,
                                        parallaxMode = null,
                                        parallaxMarginsMap = null,
                                        channelType = channelType,
                                        nativeAdTitle = null,
                                        nativeAdBody = null,
                                        nativeAdCallToAction = null,
                                        nativeAdAdvertiser = null,
                                        nativeAdRating = null,
                                        nativeAdIconImageUrl = null,
                                        nativeAdIconImageWidth = null,
                                        nativeAdIconImageHeight = null,
                                        nativeAdCoverImageUrl = null,
                                        nativeAdCoverImageWidth = null,
                                        nativeAdCoverImageHeight = null,
                                        biddingPriceCpm = null,
                                        biddingPriceCurrency = null,
                                        dsaConfig = null,

                                        mediationAdapterClassName = networkName,
                                        mediationSdkId = sdkId,
                                        mediationSdkName = sdkName,
                                        mediationServerSideParametersString = networkPlacementInfo,
                                    )
                                )
                            } catch (ex: Exception) {
                                // Any exception ends only the current entry, including a
                                // JSONException from getString or the shared helpers, and the loop
                                // continues with the next index.
                                SASLog.INSTANCE.logDebug("SASAdResponseParserImpl", "Mediation ad parsing failure, $ex")
                            }
                        }
                    }
            } ?: arrayListOf()
    }
}
