/*
 * Intercepts short taps in this layout. Each down event's time is recorded, and an up event that
 * arrives soon enough is passed to tapHandler, whose result decides whether the layout takes the
 * gesture.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * FrameLayout containing custom touch handling for tap events.
 */
class TouchInterceptorFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var tapHandler: ((MotionEvent) -> Boolean)? = null
    private var startClickTime: Long = 0

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {

        ev?.let {

            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    startClickTime = System.currentTimeMillis()
                }

                MotionEvent.ACTION_UP -> {

                    val clickDuration = System.currentTimeMillis() - startClickTime
                    // Taps are limited to three tap timeouts. For example, if getTapTimeout()
                    // returned 100, an up within 299 ms counts. Slower ups, or taps with no
                    // handler, are not intercepted.
                    if (clickDuration < ViewConfiguration.getTapTimeout() * 3) {
                        return tapHandler?.invoke(it) ?: false
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

}
