package com.callara.displaysdk.adrenderer

import androidx.media3.common.PlaybackException

import com.callara.displaysdk.coresdkdisplay.vast.SCSVastConstants

/**
 * Forwards a player error to the render rendezvous channel.
 * Sent from player listener.
 */
internal suspend fun SASNativeVideoAdRenderer.playerErrorReporter(
    error: PlaybackException
){
    // If sending throws, the error goes to the VAST error pixels instead, and only when VAST
    // markup is present.
    try {
        renderAdRendezVous.send(error)
    } catch (e: Exception) {
        //report error to VAST
        nativeVideoAd.vastMarkup?.let {
            vastErrorHandler.fireError(
                SCSVastConstants.VastError.VAST_LINEAR_ERROR_GENERAL,
                nativeVideoAd.vastErrorPixelUrls,
                it
            )
        }
    }
}
