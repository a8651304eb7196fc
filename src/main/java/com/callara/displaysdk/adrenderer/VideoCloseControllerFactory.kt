/*
 * Builds a new close controller on each call, passing the context, both delays and the browsing
 * flag straight through to its constructor in the same order.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context

import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseControllerImpl

internal class VideoCloseControllerFactory : (Context, Long, Long, Boolean) -> SASVideoCloseControllerImpl {
    /**
     * This is the renderer's default videoCloseControllerFactory; nothing is checked or converted
     * here.
     */
    override fun invoke(context: Context, delayToCloseButton: Long, delayToResumeCountdown: Long, canBrowseWhileCloseButtonHidden: Boolean): SASVideoCloseControllerImpl {
        return SASVideoCloseControllerImpl(context, delayToCloseButton, delayToResumeCountdown, canBrowseWhileCloseButtonHidden)
    }
}
