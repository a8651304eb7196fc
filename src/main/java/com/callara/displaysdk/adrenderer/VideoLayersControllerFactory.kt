/*
 * Builds the video layers controller bound to the given player and ad; it is the renderer's
 * default videoLayersControllerFactory and can be replaced through its constructor.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context

import androidx.media3.exoplayer.ExoPlayer

import com.callara.displaysdk.model.SASNativeVideoAd
import com.callara.displaysdk.uicomponent.videolayer.SASVideoLayersControllerImpl

internal class VideoLayersControllerFactory : (Context, ExoPlayer, SASNativeVideoAd) -> SASVideoLayersControllerImpl {
    /**
     * Each call returns a new controller; nothing is cached between calls.
     */
    override fun invoke(context: Context, exoPlayer: ExoPlayer, nativeVideoAd: SASNativeVideoAd): SASVideoLayersControllerImpl {
        return SASVideoLayersControllerImpl(context, exoPlayer, nativeVideoAd)
    }
}
