/*
 * Models one ad as an immutable data class whose constructor properties carry markup, tracking
 * pixel lists, sizes, video and VAST settings, mediation, native assets, bidding price and a
 * digital service act configuration. Only adapterClassName and formatType are non-null, so
 * consumers must null-check every other property. Equality still comes from the generated
 * data-class equals over all constructor properties. hashCode and toString are written by hand,
 * and both walk the properties in declaration order. Both also reserve an entry for client side
 * mediation parameters, which has no matching property.
 */
package com.callara.displaysdk.model

import com.callara.displaysdk.model.digitalserviceact.SASReceivedDigitalServiceActConfig

/**
 * Holds information on an ad.
 *
 * All optional values are nullable.
 */
data class SASAd(
    val adapterClassName: String,
    val formatType: SASAdFormatType,
    val bannerIntegrationType: Int?,
    val insertionId: String?,
    val htmlContent: String?,
    val scriptUrl: String?,
    val trackingScript: String?,
    val impressionPixelUrls: List<*>?,
    val isImpressionPixelInAdMarkup: Boolean?,
    val adLoadedPixelUrls: List<*>?,
    val clickPixelUrls: List<String>?,
    val clickThroughUrl: String?,
    val viewabilityTrackingEvents: List<*>?,
    val videoTrackingEvents: List<*>?,
    val portraitWidth: Int?,
    val portraitHeight: Int?,
    val landscapeWidth: Int?,
    val landscapeHeight: Int?,
    val interstitialDuration: Int?,
    val closeOnClick: Boolean?,
    val closeButtonAppearanceDelay: Int?,
    val videoUrl: String?,
    val vastUrl: String?,
    val vastMarkup: String?,
    val vastErrorPixelUrls: List<String>?,
    val adVerifications: List<*>?,
    val adParameters: String?,
    val autoCloseWhenVideoEnds: Boolean?,
    val skipPolicy: Int?,
    val audioMode: Int?,
    val blurRadius: Int?,
    val redirectOnFirstClick: Boolean?,
    val extraParameters: Map<*, *>?,
    val backgroundColor: String?,
    val creativeWidth: Int?,
    val creativeHeight: Int?,
    val parallaxVideoWidth: Int?,
    val parallaxVideoHeight: Int?,
    val parallaxMode: Int?,
    val parallaxMarginsMap: Map<*, *>?,
    val mediationAdapterClassName: String?,
    val mediationSdkId: Int?,
    val mediationSdkName: String?,
    val mediationServerSideParametersString: String?,
    val channelType: Int?,
    //------------------NATIVE-----------------------
    val nativeAdTitle: String?,
    val nativeAdBody: String?,
    val nativeAdCallToAction: String?,
    val nativeAdAdvertiser: String?,
    val nativeAdRating: Double?,
    val nativeAdIconImageUrl: String?,
    val nativeAdIconImageWidth: Int?,
    val nativeAdIconImageHeight: Int?,
    val nativeAdCoverImageUrl: String?,
    val nativeAdCoverImageWidth: Int?,
    val nativeAdCoverImageHeight: Int?,
    val biddingPriceCpm: Double?,
    val biddingPriceCurrency: String?,
    /**
     * The digital service act configuration, if any.
     */
    val dsaConfig: SASReceivedDigitalServiceActConfig?
) {

    // Builds the hash by the usual fold: each step multiplies the running value by 31 and adds the
    // next property's hash, with 0 for null. It reads only constructor properties, so two
    // instances that the generated equals treats as equal get the same hash. Any property added to
    // the constructor must also be folded in here, or instances that differ only in it will share
    // a hash.
    override fun hashCode(): Int {
        // adapterClassName is non-null, so it seeds the fold directly with no null fallback.
        var result = adapterClassName.hashCode()
        // formatType is also non-null. If adapterClassName hashes to 1 and formatType to 2, the
        // result is 1*31+2 = 33.
        result = result * 31 + formatType.hashCode()
        // A null property adds 0, so it still shifts the running value. Continuing the example, a
        // null bannerIntegrationType gives 33*31+0 = 1023.
        result = result * 31 + (bannerIntegrationType?.hashCode() ?: 0)
        result = result * 31 + (insertionId?.hashCode() ?: 0)
        result = result * 31 + (htmlContent?.hashCode() ?: 0)
        result = result * 31 + (scriptUrl?.hashCode() ?: 0)
        result = result * 31 + (trackingScript?.hashCode() ?: 0)
        // List hashCode is computed from the elements in order, so two lists with the same pixel
        // URLs in the same order hash alike even when they are separate list instances.
        result = result * 31 + (impressionPixelUrls?.hashCode() ?: 0)
        result = result * 31 + (isImpressionPixelInAdMarkup?.hashCode() ?: 0)
        result = result * 31 + (adLoadedPixelUrls?.hashCode() ?: 0)
        result = result * 31 + (clickPixelUrls?.hashCode() ?: 0)
        result = result * 31 + (clickThroughUrl?.hashCode() ?: 0)
        result = result * 31 + (viewabilityTrackingEvents?.hashCode() ?: 0)
        result = result * 31 + (videoTrackingEvents?.hashCode() ?: 0)
        result = result * 31 + (portraitWidth?.hashCode() ?: 0)
        result = result * 31 + (portraitHeight?.hashCode() ?: 0)
        result = result * 31 + (landscapeWidth?.hashCode() ?: 0)
        result = result * 31 + (landscapeHeight?.hashCode() ?: 0)
        result = result * 31 + (interstitialDuration?.hashCode() ?: 0)
        result = result * 31 + (closeOnClick?.hashCode() ?: 0)
        result = result * 31 + (closeButtonAppearanceDelay?.hashCode() ?: 0)
        result = result * 31 + (videoUrl?.hashCode() ?: 0)
        result = result * 31 + (vastUrl?.hashCode() ?: 0)
        result = result * 31 + (vastMarkup?.hashCode() ?: 0)
        result = result * 31 + (vastErrorPixelUrls?.hashCode() ?: 0)
        result = result * 31 + (adVerifications?.hashCode() ?: 0)
        result = result * 31 + (adParameters?.hashCode() ?: 0)
        result = result * 31 + (autoCloseWhenVideoEnds?.hashCode() ?: 0)
        result = result * 31 + (skipPolicy?.hashCode() ?: 0)
        result = result * 31 + (audioMode?.hashCode() ?: 0)
        result = result * 31 + (blurRadius?.hashCode() ?: 0)
        result = result * 31 + (redirectOnFirstClick?.hashCode() ?: 0)
        // Map hashCode sums the hashes of its entries, so entry order does not change this step.
        result = result * 31 + (extraParameters?.hashCode() ?: 0)
        result = result * 31 + (backgroundColor?.hashCode() ?: 0)
        result = result * 31 + (creativeWidth?.hashCode() ?: 0)
        result = result * 31 + (creativeHeight?.hashCode() ?: 0)
        result = result * 31 + (parallaxVideoWidth?.hashCode() ?: 0)
        result = result * 31 + (parallaxVideoHeight?.hashCode() ?: 0)
        result = result * 31 + (parallaxMode?.hashCode() ?: 0)
        result = result * 31 + (parallaxMarginsMap?.hashCode() ?: 0)
        result = result * 31 + (mediationAdapterClassName?.hashCode() ?: 0)
        result = result * 31 + (mediationSdkId?.hashCode() ?: 0)
        result = result * 31 + (mediationSdkName?.hashCode() ?: 0)
        // This is the last property folded in before the empty slot below.
        result = result * 31 + (mediationServerSideParametersString?.hashCode() ?: 0)
        // slot of the client side mediation parameters, which are always null
        result = result * 31
        // Because of the extra multiplication just above, channelType and every later property are
        // scaled by one more factor of 31. Removing that line would change every hash this method
        // produces, although equality would stay the same.
        result = result * 31 + (channelType?.hashCode() ?: 0)
        result = result * 31 + (nativeAdTitle?.hashCode() ?: 0)
        result = result * 31 + (nativeAdBody?.hashCode() ?: 0)
        result = result * 31 + (nativeAdCallToAction?.hashCode() ?: 0)
        result = result * 31 + (nativeAdAdvertiser?.hashCode() ?: 0)
        // A boxed Double hashes from its bit pattern, so ratings that are equal under Double
        // equality contribute the same value here.
        result = result * 31 + (nativeAdRating?.hashCode() ?: 0)
        result = result * 31 + (nativeAdIconImageUrl?.hashCode() ?: 0)
        result = result * 31 + (nativeAdIconImageWidth?.hashCode() ?: 0)
        result = result * 31 + (nativeAdIconImageHeight?.hashCode() ?: 0)
        result = result * 31 + (nativeAdCoverImageUrl?.hashCode() ?: 0)
        result = result * 31 + (nativeAdCoverImageWidth?.hashCode() ?: 0)
        result = result * 31 + (nativeAdCoverImageHeight?.hashCode() ?: 0)
        // The bidding price is hashed the same way as the native rating, from the Double's bit
        // pattern.
        result = result * 31 + (biddingPriceCpm?.hashCode() ?: 0)
        result = result * 31 + (biddingPriceCurrency?.hashCode() ?: 0)
        // dsaConfig is the last property folded in, and its contribution depends on that class's
        // own hashCode.
        result = result * 31 + (dsaConfig?.hashCode() ?: 0)
        // Int arithmetic wraps on overflow without an error, so with this many multiplications the
        // result is often negative, which is still a valid hash.
        return result
    }

    // Lists every constructor property by name in declaration order, plus a fixed
    // mediationClientSideParameters=null entry that mirrors the empty hash slot. Values are
    // interpolated with their own toString, so htmlContent, vastMarkup and the lists appear in
    // full, and the resulting string can be very long.
    override fun toString(): String =
        "SASAd(adapterClassName=$adapterClassName, formatType=$formatType, " +
            "bannerIntegrationType=$bannerIntegrationType, insertionId=$insertionId, " +
            "htmlContent=$htmlContent, scriptUrl=$scriptUrl, trackingScript=$trackingScript, " +
            "impressionPixelUrls=$impressionPixelUrls, isImpressionPixelInAdMarkup=$isImpressionPixelInAdMarkup, " +
            "adLoadedPixelUrls=$adLoadedPixelUrls, clickPixelUrls=$clickPixelUrls, " +
            "clickThroughUrl=$clickThroughUrl, viewabilityTrackingEvents=$viewabilityTrackingEvents, " +
            "videoTrackingEvents=$videoTrackingEvents, portraitWidth=$portraitWidth, " +
            "portraitHeight=$portraitHeight, landscapeWidth=$landscapeWidth, landscapeHeight=$landscapeHeight, " +
            "interstitialDuration=$interstitialDuration, closeOnClick=$closeOnClick, " +
            "closeButtonAppearanceDelay=$closeButtonAppearanceDelay, videoUrl=$videoUrl, vastUrl=$vastUrl, " +
            "vastMarkup=$vastMarkup, vastErrorPixelUrls=$vastErrorPixelUrls, adVerifications=$adVerifications, " +
            "adParameters=$adParameters, autoCloseWhenVideoEnds=$autoCloseWhenVideoEnds, " +
            "skipPolicy=$skipPolicy, audioMode=$audioMode, blurRadius=$blurRadius, " +
            "redirectOnFirstClick=$redirectOnFirstClick, extraParameters=$extraParameters, " +
            "backgroundColor=$backgroundColor, creativeWidth=$creativeWidth, creativeHeight=$creativeHeight, " +
            "parallaxVideoWidth=$parallaxVideoWidth, parallaxVideoHeight=$parallaxVideoHeight, " +
            "parallaxMode=$parallaxMode, parallaxMarginsMap=$parallaxMarginsMap, " +
            "mediationAdapterClassName=$mediationAdapterClassName, mediationSdkId=$mediationSdkId, " +
            "mediationSdkName=$mediationSdkName, " +
            "mediationServerSideParametersString=$mediationServerSideParametersString, " +
            "mediationClientSideParameters=null, channelType=$channelType, nativeAdTitle=$nativeAdTitle, " +
            "nativeAdBody=$nativeAdBody, nativeAdCallToAction=$nativeAdCallToAction, " +
            "nativeAdAdvertiser=$nativeAdAdvertiser, nativeAdRating=$nativeAdRating, " +
            "nativeAdIconImageUrl=$nativeAdIconImageUrl, nativeAdIconImageWidth=$nativeAdIconImageWidth, " +
            "nativeAdIconImageHeight=$nativeAdIconImageHeight, nativeAdCoverImageUrl=$nativeAdCoverImageUrl, " +
            "nativeAdCoverImageWidth=$nativeAdCoverImageWidth, nativeAdCoverImageHeight=$nativeAdCoverImageHeight, " +
            "biddingPriceCpm=$biddingPriceCpm, biddingPriceCurrency=$biddingPriceCurrency, dsaConfig=$dsaConfig)"
}
