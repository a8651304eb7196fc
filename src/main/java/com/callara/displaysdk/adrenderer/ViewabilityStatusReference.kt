/*
 * Adapts the renderer's viewability handler into a function value, forwarding each status to it
 * unchanged.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus

private class ViewabilityStatusReference(
    private val receiver: SASVpaidAdRenderer,
) : (SCSViewabilityStatus) -> Unit {
    override fun invoke(status: SCSViewabilityStatus) = receiver.onViewabilityStatusChanged(status)
}
