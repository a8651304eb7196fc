/*
 * On completion, resets the close controller, then either asks its listener to close the ad when
 * autoCloseWhenVideoEnds is set, or marks the ad closable and shows the close image.
 */
package com.callara.displaysdk.adrenderer

internal fun SASVpaidAdRenderer.processAdCompleteEvent() {
    val sasVideoCloseController = videoCloseController
    sasVideoCloseController.reset()
    if (sasVideoCloseController.autoCloseWhenVideoEnds) {
        sasVideoCloseController.reset()
        sasVideoCloseController.videoCloseControllerListener?.onCloseRequested()
    } else {
        sasVideoCloseController.isAdClosable = true
        sasVideoCloseController.closeButton.displayCloseImage(true)
        sasVideoCloseController.reset()
    }
}
