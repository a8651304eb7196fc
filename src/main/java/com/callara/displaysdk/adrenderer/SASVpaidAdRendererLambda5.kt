package com.callara.displaysdk.adrenderer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private class SASVpaidAdRendererLambda5(
    private val renderer: SASVpaidAdRenderer,
) : () -> Any {
    /**
     * Returns true once the work is launched, before the loaded event is reported on the main
     * dispatcher.
     */
    override fun invoke(): Any =
        renderer.adLifecycleController?.let { controller ->
            CoroutineScope(Dispatchers.Main).launch {
                renderer.loadedVideoEvent(controller)
            }
            true
        } ?: false
}
