/*
 * Factory that builds a video close controller from a context, the skip offset, the video duration
 * and whether to show the skip countdown, passing each argument through unchanged.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseControllerImpl

private class SASVpaidAdRendererLambda1 :
    (
    Context,
    Long,
    Long,
    Boolean,
    ) -> Any {
    override fun invoke(
        context: Context,
        skipOffset: Long,
        videoDuration: Long,
        displaySkipCountDown: Boolean,
    ): Any {
        return SASVideoCloseControllerImpl(
            context,
            skipOffset,
            videoDuration,
            displaySkipCountDown,
        )
    }
}
