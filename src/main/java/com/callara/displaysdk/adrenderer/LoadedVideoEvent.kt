/*
 * Reports a LOADED video event at the renderer's current position to the controller; the cast
 * throws unless it is a SASAdLifecycleControllerImpl.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent

internal fun SASVpaidAdRenderer.loadedVideoEvent(controller: SASAdLifecycleController) {
    (controller as SASAdLifecycleControllerImpl).onVideoEvent(
        VideoEvent.LOADED,
        currentPosition
    )
}
