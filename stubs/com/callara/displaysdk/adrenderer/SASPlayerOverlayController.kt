// Stand-in for the display-ad SDK's debug overlay over a video player (no registry serves the SDK,
// and it is not rebuilt), written from the native video renderer: its type, which the renderer tells
// of the player's state changes so that the overlay can show the delay of each. The app sets none.
package com.callara.displaysdk.adrenderer

interface SASPlayerOverlayController {
    fun logCurrentPlayerDelay(event: String)
}
