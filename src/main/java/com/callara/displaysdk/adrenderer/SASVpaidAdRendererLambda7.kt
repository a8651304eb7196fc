/*
 * Reports an impression to the lifecycle controller, then to any open measurement session tied to
 * the measured view, and returns whether a controller existed.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil

private class SASVpaidAdRendererLambda7(
    private val renderer: SASVpaidAdRenderer,
) : () -> Any {
    override fun invoke(): Any {
        return renderer.adLifecycleController?.let { controller ->
            controller.onImpression()

            // With no session for this view, only the controller hears the impression.
            val adViewSession = renderer.openMeasurementManager.getSession(renderer.measuredView)

            // Reports the impression to open measurement on the main thread
            if (adViewSession != null) {
                SCSUtil.getMainLooperHandler().post {
                    adViewSession.videoImpression()
                }
            }
            true
        } ?: false
    }
}
