/*
 * Reports loaded media to the remote logger with the video URL and the player's duration.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.remotelogger.node.SASLogMediaNode

internal fun logMediaLoad(renderer: SASNativeVideoAdRenderer) {
    renderer.apply {
        remoteLoggerManager.logMediaDidLoad(
            type = if (nativeVideoAd.vastMarkup.isNullOrBlank().not()) {
                SASLogMediaNode.ContainerType.VAST
            } else {
                SASLogMediaNode.ContainerType.NONE
            },
            url = nativeVideoAd.videoUrl,
            mediaDuration = exoPlayer.duration
        )
    }
}
