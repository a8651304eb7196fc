/*
 * Tries a list of ad candidates in order: for each one it loads the adapter class by reflection,
 * instantiates it, and returns the first whose loadAd call finishes without throwing. Before each
 * attempt it writes the ad's format, adapter name, extra parameters and channel onto the shared
 * remote logger manager, so later logs carry that ad's context. Failures are kept per insertion
 * id, logged locally and remotely, and reported through VAST error pixels when the ad has VAST
 * markup. A coroutine timeout ends the whole search at once, while other failures move on to the
 * next ad. When no ad succeeds, an exception listing every collected error is thrown.
 */
package com.callara.displaysdk.adadapter

import android.content.Context
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackControllerImpl
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog.LogLevel
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogErrorNode
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastConstants.VastError
import com.callara.displaysdk.exception.SASAdLoadingException
import com.callara.displaysdk.exception.SASAdLoadingTimeoutException
import com.callara.displaysdk.exception.SASInvalidAdapterException
import com.callara.displaysdk.exception.SASMediationErrorException
import com.callara.displaysdk.exception.SASMediationNoFillException
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASBaseAd
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLogger.ChannelType
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.callara.displaysdk.util.SASLog
import com.callara.displaysdk.util.extension.MapExtensionsKt
import com.callara.displaysdk.vast.SASVastErrorHandlerImpl
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Tries the given ads in order and returns the first one whose adapter loads successfully.
 */
internal class SASAdAdapterSelectorImpl(private val context: Context) {

    /**
     * Builds a VAST error handler around the given logger manager; selectAdapter creates one per
     * call and shares it between its error paths.
     */
    private val vastErrorHandlerFactory: (SASRemoteLoggerManager) -> SASVastErrorHandlerImpl =
        { remoteLoggerManager -> SASVastErrorHandlerImpl(remoteLoggerManager) }

    /**
     * The remoteLoggerManager must be a SASRemoteLoggerManagerImpl because it is cast to that type
     * below. An empty ads list skips the loop and throws SASAdLoadingException with only the base
     * message.
     */
    suspend fun selectAdapter(
        expectedAdAdapterClass: Class<*>,
        ads: List<SASAd>,
        remoteLoggerManager: SASRemoteLoggerManager,
        openMeasurementManager: SCSOpenMeasurementManager,
        customerFeedbackController: SCSCustomerFeedbackControllerImpl,
        sasContextInfo: SASContextInfo
    ): SASAdAdapterSelectorResponse {

        val vastErrorHandler = vastErrorHandlerFactory(remoteLoggerManager)
        // Keeping track of potential previous encountered errors
        val errors = mutableListOf<Pair<String?, Exception>>()

        // Sends an error log to the remote logger
        fun logRemoteError(error: Exception, message: String, logType: String) {
            // Request and response context (ad response, call URL, POST parameters serialized to
            // JSON) comes from fields on the manager, so it reflects the ad most recently written
            // in the loop.
            with(remoteLoggerManager as SASRemoteLoggerManagerImpl) {
                val errorNode = SCSLogErrorNode(
                    error.toString(),
                    adResponseString,
                    adCallUrlString,
                    adCallPostParameters?.let { MapExtensionsKt.toJSONString(it) }
                )
                val logNodes = getLogNodes(errorNode)
                // When generateLog returns null, nothing is sent.
                remoteLogger.generateLog(message, LogLevel.ERROR, logType, adCallBaseUrl, logNodes)?.let { log ->
                    remoteLogger.log(
                        log,
                        networkId,
                        adPlacement,
                        SASAdFormatType.BANNER,
                        currentFormatType,
                        currentAdExtraParameters,
                        currentAdAdapterClassName,
                        channelType,
                        false
                    )
                }
            }
        }

        // Every failure is recorded for the final summary. No-fill errors are only recorded and
        // logged locally; mediation errors get their own remote log type, and all other errors are
        // logged as invalid-adapter responses.
        fun notifyAndReportError(ad: SASAd, error: Exception) {
            errors.add(ad.insertionId to error)
            SASLog.INSTANCE.logDebug(TAG, error.toString())
            if (error is SASMediationErrorException) {
                logRemoteError(error, "Ad mediation error", "ad_mediation_error")
            } else if (error !is SASMediationNoFillException) {
                logRemoteError(error, "Ad response invalid ad adapter error", "ad_response_invalid_ad_adapter_error")
            }
            // Only ads carrying VAST markup fire their error pixels, with the general linear error
            // code.
            ad.vastMarkup?.let { vastRawContent ->
                vastErrorHandler.fireError(
                    VastError.VAST_LINEAR_ERROR_GENERAL,
                    ad.vastErrorPixelUrls,
                    vastRawContent
                )
            }
        }

        for (ad in ads) {
            try {
                // Built before the adapter is loaded and returned alongside it; a null impression
                // pixel list becomes an empty list.
                val sasBaseAd = SASBaseAd(
                        ad.formatType,
                        ad.impressionPixelUrls ?: emptyList(),
                        ad.adLoadedPixelUrls,
                        ad.clickPixelUrls,
                        ad.clickThroughUrl,
                        ad.viewabilityTrackingEvents,
                        ad.videoTrackingEvents
                )

                (remoteLoggerManager as SASRemoteLoggerManagerImpl).apply {
                    currentAdExtraParameters = ad.extraParameters
                    currentFormatType = ad.formatType
                    currentAdAdapterClassName = ad.adapterClassName
                    // A null channel type is passed on as -1 for the lookup.
                    channelType = ChannelType.channelTypeForValue(ad.channelType ?: -1)
                    // Clears mediation parameters that a previous candidate may have left on the
                    // shared manager.
                    currentMediationParameters = null
                }

                // An unknown class name throws ClassNotFoundException, which is handled in its own
                // catch below.
                val adAdapterClass = Class.forName(ad.adapterClassName)
                // The adapter must be the expected class or one of its subtypes. Otherwise the
                // SASInvalidAdapterException thrown here is caught by the generic catch, and the
                // loop moves to the next ad.
                if (expectedAdAdapterClass.isAssignableFrom(adAdapterClass)) {
                    // Requires a no-argument constructor; if it is missing or instantiation fails,
                    // the generic catch records the error.
                    val adAdapter = adAdapterClass.getDeclaredConstructor().newInstance() as SASAdAdapter

                    // Wall-clock time around the suspending load, for example a start of 1000 and
                    // an end of 1350 logs 350 ms.
                    val startTime = System.currentTimeMillis()
                    adAdapter.loadAd(
                        context,
                        ad,
                        remoteLoggerManager,
                        openMeasurementManager,
                        customerFeedbackController,
                        sasContextInfo,
                        null
                    )
                    val endTime = System.currentTimeMillis()
                    val duration = endTime - startTime
                    SASLog.INSTANCE.logDebug(TAG, "LoadAd for adapter ${ad.adapterClassName} took $duration ms")
                    // The first success returns immediately, so later ads are never tried.
                    return SASAdAdapterSelectorResponse(adAdapter, ad, sasBaseAd)
                } else {
                    throw SASInvalidAdapterException("A ${adAdapterClass} was received but a subclass of $expectedAdAdapterClass was expected.")
                }
            } catch (e: TimeoutCancellationException) {
                // This catch must come before the generic Exception catch because
                // TimeoutCancellationException is itself an Exception. A timeout aborts the whole
                // selection instead of trying the next ad.
                SASLog.INSTANCE.logDebug(TAG, e.toString())
                remoteLoggerManager.logAdLoadingTimeout(e)
                val vastRawContent = ad.vastMarkup
                val insertionId = ad.insertionId
                // A timeout reports the media-fetch-timeout VAST code instead of the general one.
                vastRawContent?.let {
                    vastErrorHandler.fireError(
                        VastError.VAST_LINEAR_ERROR_MEDIA_FETCH_TIMEOUT,
                        ad.vastErrorPixelUrls,
                        vastRawContent
                    )
                }
                SASLog.INSTANCE.logDebug(TAG, "Timeout hit while loading ad whose insertion id is $insertionId")

                /**the provided insertion id may actually be null, we want to expose it as `unknown` to the developer*/
                var errorMessage = "Timeout hit while loading ad whose insertion id is $insertionId"
                // Earlier failures are appended to the message; for example, a recorded pair
                // (null, X) adds the line "- insertion id unknown: X".
                if (errors.isNotEmpty()) {
                    errorMessage += "\nPreviously encountered error per ad:\n"
                    for (err in errors) {
                        val localInsertionId = err.first ?: "unknown"
                        errorMessage += "- insertion id $localInsertionId: ${err.second}\n"
                    }
                }
                throw SASAdLoadingTimeoutException(errorMessage)
            } catch (e: ClassNotFoundException) {
                // The raw ClassNotFoundException is replaced with an invalid-adapter error that
                // names the missing class.
                notifyAndReportError(ad, SASInvalidAdapterException("The ad whose insertion id is ${ad.insertionId} wants to use the adapter class '${ad.adapterClassName}', but this class can not be found. Please be sure your SDK is up-to-date."))
            } catch (e: Exception) {
                // Catches load failures and the type mismatch thrown above; the error is recorded
                // and the loop goes on.
                notifyAndReportError(ad, e)
            }
        }

        // Reached only when the list was empty or every ad failed without a timeout.
        var message = "No valid adapter could be found to successfully load and render an ad"
        if (errors.isNotEmpty()) {
            message += "\nDetailed error per ad:\n"
            for (err in errors) {
                val insertionId = err.first ?: "unknown"
                message += "- insertion id $insertionId: ${err.second}\n"
            }
        }
        throw SASAdLoadingException(message)
    }

    companion object {
        /**
         * Tag used for every local debug log in this class.
         */
        private const val TAG = "SASAdAdapterSelectorImpl"
    }
}
