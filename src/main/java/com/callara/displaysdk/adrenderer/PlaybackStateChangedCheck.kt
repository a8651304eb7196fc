/*
 * Launches onPlaybackStateChangedTask on the main thread when the renderer has a lifecycle
 * controller, and returns false otherwise.
 */
package com.callara.displaysdk.adrenderer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PlaybackStateChangedCheck(private val renderer: SASNativeVideoAdRenderer) : () -> Boolean {
    override fun invoke(): Boolean {
        renderer.adLifecycleController?.let { safeAdLifecycleController ->
            CoroutineScope(Dispatchers.Main).launch {
                onPlaybackStateChangedTask(safeAdLifecycleController, renderer)
            }
            // True only means the task was launched, not finished; the task gets the controller
            // read at call time.
            return true
        }
        return false
    }
}
