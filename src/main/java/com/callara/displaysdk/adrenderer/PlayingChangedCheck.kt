/*
 * Launches onIsPlayingChangedTask on the main thread when the renderer has a lifecycle controller,
 * and returns false without one.
 */
package com.callara.displaysdk.adrenderer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PlayingChangedCheck(private val renderer: SASNativeVideoAdRenderer) : () -> Boolean {
    override fun invoke(): Boolean {
        renderer.adLifecycleController?.let { safeAdLifecycleController ->
            CoroutineScope(Dispatchers.Main).launch {
                onIsPlayingChangedTask(safeAdLifecycleController, renderer)
            }
            // True only reports the launch; the coroutine runs later and uses the controller
            // captured here.
            return true
        }
        return false
    }
}
