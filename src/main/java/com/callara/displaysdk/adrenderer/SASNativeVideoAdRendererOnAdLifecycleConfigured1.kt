/*
 * Wraps the renderer as a one-argument function, so each viewability status it receives is
 * forwarded to onViewabilityStatusChanged.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus

class SASNativeVideoAdRendererOnAdLifecycleConfigured1(private val renderer: SASNativeVideoAdRenderer) :
    Function1<SCSViewabilityStatus, Unit> {
    override fun invoke(status: SCSViewabilityStatus) {
        renderer.onViewabilityStatusChanged(status)
    }
}
