// Stand-in for the display-ad SDK's video player listener type (no registry serves the SDK), written
// from the native video renderer: told once when the video ad starts playing, with the ad's info and
// the host's algorithm info, and once when it has played to its end. The app hands in none.
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.model.SASAdInfo

interface SASNativeVideoAdPlayerListener {
    fun onVideoAdStarted(adinfo: SASAdInfo?, algoInfo: String?)

    fun onVideoAdCompleted()
}
