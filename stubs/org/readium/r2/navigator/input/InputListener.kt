// Stand-in for readium kotlin-toolkit's navigator input (org.readium.r2.navigator.input), which no
// registry serves. Written for this app's calls only: taps on the reading view.
package org.readium.r2.navigator.input

import android.graphics.PointF

/** A tap at [point], in pixels from the reading view's top left corner. */
data class TapEvent(val point: PointF)

interface InputListener {
    /** True when the tap was handled, so later listeners do not get it. */
    fun onTap(event: TapEvent): Boolean = false
}
