/*
 * Resolves the VAST part of incoming ads into playable video ads. For each ad that carries VAST
 * markup or a VAST URL, the markup is fetched if needed and parsed through a manager built by a
 * factory lambda. One media file is picked by network type and bitrate, or by pixel area as a
 * fallback. The skip policy and close delay may be derived from the creative's skip offset, and
 * VAST impressions, clicks, tracking events, verifications and error URLs are merged with the ad's
 * own before a new SASAd is built. Ads without VAST data pass through unchanged, while ads whose
 * VAST fails or has no usable media file are dropped with a debug log.
 */
package com.callara.displaysdk.vast

import com.callara.displaysdk.coresdkdisplay.network.SCSNetworkInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAd
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastMacroProvider
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastManager
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastMediaFile
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastTrackingEvent
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastUtil
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.network.executeSuspend
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.tracking.video.SASVideoTrackingEvent
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent
import com.callara.displaysdk.util.SASLog
import com.callara.displaysdk.util.SASNetworkUtils.createCustomOkHttpClient
import java.io.IOException
import okhttp3.Request

/**
 * macroValue is captured by the manager factory and written into every macro map under the
 * cache-busting key, so all ads processed by one instance share that value.
 */
internal class SASVastProcessorImpl(macroValue: String) {

    /**
     * Called once per VAST ad. The bundle id is resolved each time the factory runs and is null
     * when no application context is known yet, in which case the macro provider reports a null
     * bundle id.
     */
    private val vastManagerFactory: (String, SASRemoteLoggerManager) -> SCSVastManager =
        { vastMarkup: String, sasRemoteLoggerManager ->
            val applicationContext = SCSUtil.lastKnownApplicationContext
            val bundleId = applicationContext?.let { SCSAppUtil.getSharedInstance(it).packageName }
            SCSVastManager(
                SCSVastManager.Builder(vastMarkup).apply {
                    // Every manager is built as a non-wrapper, whether the markup was given inline
                    // or downloaded.
                    isWrapper = false
                    // Errors met while the manager handles the markup go to the logger passed into
                    // processAdsIfNeeded, so they are tied to the current request.
                    vastErrorRemoteLogger = sasRemoteLoggerManager
                    // Each map starts from the provider's default macros, and then the
                    // cache-busting entry is overwritten with macroValue.
                    vastMacroFactory = {

                        val macroProvider = object : SCSVastMacroProvider() {
                            // Overridden so the bundle id captured by the factory is what the
                            // macro map reports for the application.
                            override fun applicationBundleId(): String? {
                                return bundleId
                            }
                        }

                        val macroMap = macroProvider.macroMap
                        macroMap[EVVast4.VAST_MACRO_CACHE_BUSTING] = macroValue
                        macroMap
                    }
                }
            )
        }

    /**
     * A new client is created for every download. A non-2xx response throws an IOException whose
     * message is the status, for example "HTTP 404", and that text later becomes the debug log for
     * the dropped ad.
     */
    private val urlDownloaderLambda: suspend (String) -> String = { url ->
        val httpClient = createCustomOkHttpClient(false)
        val request: Request = Request.Builder().apply {
            // The URL string is passed straight to the OkHttp builder, which throws on a malformed
            // URL; the caller's catch block handles that like any other failure.
            url(url)
        }.build()
        httpClient.newCall(request).executeSuspend().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // Reading the body happens inside use, so the response is closed after the string is
            // read or if reading throws.
            response.body.string()
        }
    }

    /**
     * Output keeps the input order but can be shorter, because failed VAST ads are omitted. An
     * empty input returns an empty list, and only VAST ads are rebuilt, while the others are added
     * as the same objects.
     */
    suspend fun processAdsIfNeeded(ads: List<SASAd>, sasRemoteLoggerManager: SASRemoteLoggerManager): List<SASAd> {
        val processedSasAds = mutableListOf<SASAd>()
        for (ad in ads) {
            // Blank and null both count as absent, so an ad whose markup is only whitespace and
            // which has no URL passes through untouched.
            if (ad.vastUrl.isNullOrBlank() && ad.vastMarkup.isNullOrBlank()) {
                // If the ad does not contain any vast info, just add it to be displayed
                processedSasAds.add(ad)
                // Nothing else in the loop applies to a non-VAST ad.
                continue
            }

            // Setup for creating a SCSVastManager and for downloading vast in case "vastUrl" is not null or empty
            var scsNextAdInAdPod: SCSVastAd? = null
            // Set only by the catch block below, and read only for the log message when no ad
            // could be obtained.
            var downloadVastException: Exception? = null
            // Stays empty only when the download throws, and in that case no SASAd is built from
            // it.
            var vastMarkup: String = ""

            // The download and the parsing share one try, so a network error and a parse error
            // lead to the same outcome: the ad is skipped.
            try {
                // Inline markup wins over the URL. The URL is fetched only when the markup is
                // blank, and the check at the top guarantees that the URL is then non-blank, which
                // is why the non-null assertion holds.
                vastMarkup = if (ad.vastMarkup.isNullOrBlank()) {
                    urlDownloaderLambda(ad.vastUrl!!)
                } else {
                    ad.vastMarkup
                }
                // Only the next ad of the pod is used, so one input ad yields at most one output
                // ad. A null result means the markup produced no ad.
                scsNextAdInAdPod = vastManagerFactory(vastMarkup, sasRemoteLoggerManager).getNextAdInAdPod()
            } catch (ex: Exception) {
                // Catching Exception also covers IOException from the downloader.
                downloadVastException = ex
            }

            // Only at this point "downloadVastException" could be not null

            if (scsNextAdInAdPod != null) {
                // First linear creative of the ad, if any
                val scsVastCreative = scsNextAdInAdPod.linearCreatives.firstOrNull()
                // Stays null if no linear creative exists or no supported media file is found by
                // either pass below.
                var scsVastMediaFile: SCSVastMediaFile? = null

                if (scsVastCreative != null) {
                    // Get the sorted list from the best to the worst quality
                    val listOfMediaFiles = scsVastCreative.mediaFiles.sorted().reversed()

                    // Based on the network information try and return the appropriate media file that have to be used
                    val networkType = SCSNetworkInfo.getNetworkType().value
                    // For network type values 0 to 3, the list is walked from its end toward its
                    // start, and the first supported file with a known bitrate is taken, which is
                    // the lowest-ranked such file in the reversed order.
                    if (networkType in 0..3) {
                        // Select the lowest quality media file
                        for (i in listOfMediaFiles.size - 1 downTo 1) {
                            if (listOfMediaFiles[i].bitrate != -1f && listOfMediaFiles[i].isSupported) {
                                scsVastMediaFile = listOfMediaFiles[i]
                                break
                            }
                        }
                    } else {
                        // Bitrate ceiling used on the other network types: 5000 on a television
                        // and 1500 elsewhere, compared against the media file's bitrate.
                        val thresholdKbps: Float = if (SCSUtil.isTelevision) {
                            5000F
                        } else {
                            1500F
                        }
                        // Each supported file with a known bitrate replaces the choice, and the
                        // walk stops at the first one at or below the ceiling. For bitrates 3000,
                        // 2000, 1200 and 800 on a phone, the choice moves from 3000 to 2000 to
                        // 1200 and stops there. If none is at or below the ceiling, the last
                        // eligible file is kept.
                        for (mediaFile in listOfMediaFiles) {
                            if (mediaFile.bitrate != -1f && mediaFile.isSupported) {
                                scsVastMediaFile = mediaFile
                                val bitRate: Float = mediaFile.bitrate
                                if (bitRate <= thresholdKbps) {
                                    break
                                }
                            }
                        }
                    }

                    // There is no media file with bitrate, get the best match (lowest for slow networks)
                    if (scsVastMediaFile == null) {
                        // Fallback when no supported file has a bitrate. The file is chosen by
                        // pixel area, height times width, and -1 marks that nothing has been
                        // picked yet.
                        var referenceValue = -1f
                        for (mediaFile in listOfMediaFiles) {
                            // Unsupported files are never chosen, so if every file is unsupported
                            // the media file stays null and the ad is dropped.
                            if (!mediaFile.isSupported) {
                                continue
                            }
                            // For example, 640x360 gives 230400 and 1280x720 gives 921600.
                            val effectiveValue = mediaFile.height * mediaFile.width
                            // Network types 0 to 3 keep the smallest area and the others keep the
                            // largest, so with the two sizes above a 0–3 network gets 640x360.
                            // Strict comparisons mean that a tie keeps the earlier file.
                            if (networkType in 0..3) {
                                if (effectiveValue < referenceValue || referenceValue == -1f) {
                                    scsVastMediaFile = mediaFile
                                    referenceValue = effectiveValue
                                }
                            } else {
                                if (effectiveValue > referenceValue || referenceValue == -1f) {
                                    scsVastMediaFile = mediaFile
                                    referenceValue = effectiveValue
                                }
                            }
                        }
                    }
                }

                // The media file's URL is required as well, so a chosen file without a URL still
                // drops the ad.
                val mediaUrl = scsVastMediaFile?.url
                // All three checks are needed for the non-null uses of the creative and media file
                // further down.
                if (scsVastCreative != null && scsVastMediaFile != null && mediaUrl != null) {
                    // If requested, try and parse the close button appearance delay from the vast info
                    var closeButtonAppearanceDelay: Int? = ad.closeButtonAppearanceDelay

                    // Only policy 2 is rewritten. Any other value, including null, is passed
                    // through with the ad's own close delay.
                    var skipPolicy: Int? = ad.skipPolicy
                    // With policy 2 the ad's close delay is discarded and rebuilt from the
                    // creative's skip offset, and the policy then becomes 0 when a delay was found
                    // or 1 when none was.
                    if (skipPolicy == 2) {
                        val skipOffset: String? = scsVastCreative.skipOffset

                        // A null skip offset sets the delay to null, which turns the policy into
                        // 1.
                        closeButtonAppearanceDelay = skipOffset?.let {
                            // An empty offset, or one that parses neither as a percentage nor as a
                            // duration, is classed as timeOfDay, and that class yields a null
                            // delay.
                            val skipOffsetParameter = if (it.isEmpty()) {
                                SCSConstants.ParameterType.timeOfDay
                            } else {
                                // Used only to classify the offset: a parse result of -1, or a
                                // NumberFormatException, means it is not a percentage. The divided
                                // number itself is not used afterwards.
                                val percentOffset = try {
                                    val percentage = SCSVastUtil.parsePercentageTimeOffset(it)
                                    if (percentage != -1) (percentage.toLong() / 100.0).toInt() else -1
                                } catch (e: NumberFormatException) {
                                    -1
                                }
                                if (percentOffset != -1) {
                                    SCSConstants.ParameterType.percent
                                } else if (SCSVastUtil.parseDurationTimeOffset(it) != -1) {
                                    SCSConstants.ParameterType.duration
                                } else {
                                    SCSConstants.ParameterType.timeOfDay
                                }
                            }

                            when (skipOffsetParameter) {
                                SCSConstants.ParameterType.percent -> {
                                    // The percentage is parsed again and returned negated, so a
                                    // parsed 25 becomes -25. A parsed 0 stays 0, the same value
                                    // that a zero duration gives.
                                    val skipButtonPercent: Int = SCSVastUtil.parsePercentageTimeOffset(it)
                                    // A percentage offset is passed on as a negative value
                                    if (skipButtonPercent > -1) -skipButtonPercent else null
                                }
                                SCSConstants.ParameterType.duration -> {
                                    // The parsed duration is passed on as a positive value, which
                                    // is how it is told apart from a percentage.
                                    val skipButtonSeconds: Int = SCSVastUtil.parseDurationTimeOffset(it)
                                    if (skipButtonSeconds > -1) skipButtonSeconds else null
                                }
                                else -> null
                            }
                        }
                        // The policy now reflects whether a delay could be derived.
                        skipPolicy = if (closeButtonAppearanceDelay != null) {
                            0
                        } else {
                            1
                        }
                    }

                    // Populate the fields of the SASAd object with vast info and user ad information
                    // The VAST impression urls come first
                    val impressionPixelUrls = scsNextAdInAdPod.impressionUrlList + (ad.impressionPixelUrls ?: listOf())

                    // An input ad without click pixels contributes an empty list.
                    val clickPixelUrls = ad.clickPixelUrls ?: listOf()
                    val clickTrackingUrlList = scsVastCreative.clickTrackingUrlList ?: listOf()
                    // VAST click tracking comes first, followed by the ad's own URLs, and an empty
                    // result is stored as null.
                    val formattedClickPixelUrls = (clickTrackingUrlList + clickPixelUrls).ifEmpty { null }

                    // Unlike the merged lists, the ad's own click-through URL takes precedence
                    // over the VAST one.
                    val vastClickThroughUrl: String? = ad.clickThroughUrl ?: scsVastCreative.clickThroughUrl

                    // Only events whose name maps to VIEWABLE are kept. Each gets the fixed time
                    // value 2000 and the fixed fraction 0.5, whatever the VAST event says.
                    val localViewabilityTrackingEvents = mutableListOf<SASViewabilityTrackingEvent>()
                    for (event in scsNextAdInAdPod.viewabilityEvents) {
                        // Identity comparison works because enumValueFromEventName returns an enum
                        // constant.
                        if (SCSConstants.ViewabilityEvent.VIEWABLE ===
                            SCSConstants.ViewabilityEvent.enumValueFromEventName(
                                event.name
                            )
                        ) {
                            val viewableImpressionTime: Long = 2000L
                            val viewableImpressionPercent: Double = 0.5
                            localViewabilityTrackingEvents.add(
                                SASViewabilityTrackingEvent(
                                    event.name!!, event.url!!,
                                    viewableImpressionTime, viewableImpressionPercent
                                )
                            )
                        }
                    }
                    // VAST viewability events come before the ad's own.
                    val viewabilityTrackingEvents = localViewabilityTrackingEvents + (ad.viewabilityTrackingEvents ?: listOf())

                    val localVideoTrackingEvents = mutableListOf<SASVideoTrackingEvent>()
                    // This is the same first linear creative as scsVastCreative.
                    val trackingEventList = scsNextAdInAdPod.linearCreatives.firstOrNull()?.trackingEventList
                    if (trackingEventList != null) {
                        // The filter keeps only SCSVastTrackingEvent instances. The third argument
                        // marks an event as consumable when its name is in
                        // Constants.consumableEventSet.
                        for (event in trackingEventList.asSequence().filterIsInstance<SCSVastTrackingEvent>()) {
                            localVideoTrackingEvents.add(
                                SASVideoTrackingEvent(
                                    event.name!!,
                                    event.url!!,
                                    Constants.consumableEventSet.contains(event.name)
                                )
                            )
                        }
                    }

                    // VAST video events come before the ad's own, so both sources are tracked.
                    val videoTrackingEvents = localVideoTrackingEvents + (ad.videoTrackingEvents ?: listOf())

                    // VAST verifications come first, followed by the ad's own.
                    val adVerifications = scsNextAdInAdPod.adVerifications + (ad.adVerifications ?: listOf())

                    // The ad's own ad parameters take precedence over the creative's.
                    val adParameters: String? = ad.adParameters
                        ?: scsVastCreative.adParameters

                    // An empty error URL list is stored as null.
                    val listOfVastErrorUrls: MutableList<String>? = scsNextAdInAdPod.errorUrlList.ifEmpty { null }

                    val portraitWidth = ad.portraitWidth
                    val portraitHeight = ad.portraitHeight

                    // From here on, fields are copied unchanged from the input ad. They are passed
                    // positionally to the SASAd constructor, so their order must match that
                    // constructor's parameters.
                    val adAdapterClassName = ad.adapterClassName
                    val formatType = ad.formatType
                    val bannerIntegrationType = ad.bannerIntegrationType
                    val insertionId = ad.insertionId
                    val htmlContent = ad.htmlContent
                    val scriptUrl = ad.scriptUrl
                    val trackingScript = ad.trackingScript
                    val isImpressionPixelInAdMarkup = ad.isImpressionPixelInAdMarkup
                    val adLoadedPixelUrls = ad.adLoadedPixelUrls
                    val landscapeWidth = ad.landscapeWidth
                    val landscapeHeight = ad.landscapeHeight
                    val interstitialDuration = ad.interstitialDuration
                    val closeOnClick = ad.closeOnClick
                    val autoCloseWhenVideoEnds = ad.autoCloseWhenVideoEnds
                    val audioMode = ad.audioMode
                    val blurRadius = ad.blurRadius
                    val redirectOnFirstClick = ad.redirectOnFirstClick
                    val extraParameters = ad.extraParameters
                    val backgroundColor = ad.backgroundColor
                    val creativeWidth = ad.creativeWidth
                    val creativeHeight = ad.creativeHeight
                    val parallaxVideoWidth = ad.parallaxVideoWidth
                    val parallaxVideoHeight = ad.parallaxVideoHeight
                    val parallaxMode = ad.parallaxMode
                    val parallaxMarginsMap = ad.parallaxMarginsMap
                    val mediationAdapterClassName = ad.mediationAdapterClassName
                    val mediationSdkId = ad.mediationSdkId
                    val mediationSdkName = ad.mediationSdkName
                    val mediationServerSideParametersString = ad.mediationServerSideParametersString
                    val channelType = ad.channelType
                    val nativeAdTitle = ad.nativeAdTitle
                    val nativeAdBody = ad.nativeAdBody
                    val nativeAdCallToAction = ad.nativeAdCallToAction
                    val nativeAdAdvertiser = ad.nativeAdAdvertiser
                    val nativeAdRating = ad.nativeAdRating
                    val nativeAdIconImageUrl = ad.nativeAdIconImageUrl
                    val nativeAdIconImageWidth = ad.nativeAdIconImageWidth
                    val nativeAdIconImageHeight = ad.nativeAdIconImageHeight
                    val nativeAdCoverImageUrl = ad.nativeAdCoverImageUrl
                    val nativeAdCoverImageWidth = ad.nativeAdCoverImageWidth
                    val nativeAdCoverImageHeight = ad.nativeAdCoverImageHeight
                    val biddingPriceCpm = ad.biddingPriceCpm
                    val biddingPriceCurrency = ad.biddingPriceCurrency
                    val dsaConfig = ad.dsaConfig

                    // The rebuilt ad replaces the input. Missing portrait dimensions fall back to
                    // the media file's size truncated to Int, the original VAST URL is kept, and
                    // the markup stored is the inline or downloaded text that was parsed.
                    processedSasAds.add(
                        SASAd(
                            adAdapterClassName,
                            formatType,
                            bannerIntegrationType,
                            insertionId,
                            htmlContent,
                            scriptUrl,
                            trackingScript,
                            impressionPixelUrls,
                            isImpressionPixelInAdMarkup,
                            adLoadedPixelUrls,
                            formattedClickPixelUrls,
                            vastClickThroughUrl,
                            viewabilityTrackingEvents,
                            videoTrackingEvents,
                            portraitWidth ?: scsVastMediaFile.width.toInt(),
                            portraitHeight ?: scsVastMediaFile.height.toInt(),
                            landscapeWidth,
                            landscapeHeight,
                            interstitialDuration,
                            closeOnClick,
                            closeButtonAppearanceDelay,
                            mediaUrl,
                            ad.vastUrl,
                            vastMarkup,
                            listOfVastErrorUrls,
                            adVerifications,
                            adParameters,
                            autoCloseWhenVideoEnds,
                            skipPolicy,
                            audioMode,
                            blurRadius,
                            redirectOnFirstClick,
                            extraParameters,
                            backgroundColor,
                            creativeWidth,
                            creativeHeight,
                            parallaxVideoWidth,
                            parallaxVideoHeight,
                            parallaxMode,
                            parallaxMarginsMap,
                            mediationAdapterClassName,
                            mediationSdkId,
                            mediationSdkName,
                            mediationServerSideParametersString,
                            channelType,
                            nativeAdTitle,
                            nativeAdBody,
                            nativeAdCallToAction,
                            nativeAdAdvertiser,
                            nativeAdRating,
                            nativeAdIconImageUrl,
                            nativeAdIconImageWidth,
                            nativeAdIconImageHeight,
                            nativeAdCoverImageUrl,
                            nativeAdCoverImageWidth,
                            nativeAdCoverImageHeight,
                            biddingPriceCpm,
                            biddingPriceCurrency,
                            dsaConfig
                        )
                    )
                } else {
                    // No usable media file in the VAST
                    SASLog.INSTANCE.logDebug(SASVastProcessorImpl::class.java.simpleName, "Could not find a valid media url in received VAST")
                }
            } else {
                // Anything went wrong with the download or the parsing of the VAST
                SASLog.INSTANCE.logDebug(SASVastProcessorImpl::class.java.simpleName, downloadVastException?.message ?: "received VAST contains no ad")
            }
        }
        // The list holds only ads that are ready to display; ads whose VAST could not be used are
        // simply absent.
        return processedSasAds
    }
}
