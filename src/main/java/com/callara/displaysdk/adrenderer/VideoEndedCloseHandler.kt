package com.callara.displaysdk.adrenderer

/**
 * Called from the player listener when playback ends. Either requests the close right away or lets the close button display.
 */
internal suspend fun SASNativeVideoAdRenderer.videoEndedCloseHandler() {
    videoCloseController.reset()
    // With auto close, close is requested at once. With no listener set, nothing closes.
    if (videoCloseController.autoCloseWhenVideoEnds) {
        videoCloseController.reset()
        videoCloseController.videoCloseControllerListener?.onCloseRequested()
    } else {
        // The ad is marked closable before the close image is shown.
        videoCloseController.isAdClosable = true
        videoCloseController.closeButton.displayCloseImage(true)
        videoCloseController.reset()
    }
}
