/*
 * A function object whose behavior is chosen by classId: 0 reports a skip video event at the
 * renderer's current position, and any other id checks whether an offset provider yields a
 * specified offset.
 */
package com.callara.displaysdk.adrenderer

import androidx.compose.foundation.text.selection.OffsetProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent

private class SASVpaidAdRendererLambda0(
    private val classId: Int,
    private val captured: Any,
) : () -> Any {
    override fun invoke(): Any =
        when (classId) {
            0 -> {
                // The captured object must match the id, since a non-renderer with id 0 fails this
                // cast.
                val renderer = captured as SASVpaidAdRenderer
                renderer.adLifecycleController?.let { controller ->
                    controller.onVideoEvent(
                        VideoEvent.SKIP,
                        renderer.currentPosition,
                    )
                    // True only when a controller received the skip; with none, nothing is
                    // reported and false comes back.
                    true
                } ?: false
            }
            else -> {
                val offset: Offset = (captured as OffsetProvider).provide()
                // True when the provided offset is not Offset.Unspecified
                offset.isSpecified
            }
        }
}
