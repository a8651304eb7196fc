/*
 * A single-method callback that receives the motion event of a double tap.
 */
package fi.selbenix.common.ui

import android.view.MotionEvent

fun interface DoubleTapListener {
    fun onDoubleTap(event: MotionEvent)
}
