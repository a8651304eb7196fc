// Stand-in for readium kotlin-toolkit's DirectionalNavigationAdapter
// (org.readium.r2.navigator.util), which no registry serves. Written for this app's calls only:
// a tap on the left or right edge turns back or forward.
package org.readium.r2.navigator.util

import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent

class DirectionalNavigationAdapter(private val navigator: EpubNavigatorFragment) : InputListener {
    /** The outer thirds of the view turn pages; a tap in the middle is left to other listeners. */
    override fun onTap(event: TapEvent): Boolean {
        val width = navigator.view?.width?.takeIf { it > 0 } ?: return false
        return when {
            event.point.x < width / 3f -> navigator.goBackward()
            event.point.x > width * 2 / 3f -> navigator.goForward()
            else -> false
        }
    }
}
