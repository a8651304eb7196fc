/*
 * Creates a new mute button for the given context on each call; the renderer's default
 * muteControllerFactory.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context

import com.callara.displaysdk.uicomponent.mutebutton.SASMuteButton

internal class MuteButtonFactory : (Context) -> SASMuteButton {
    override fun invoke(context: Context): SASMuteButton {
        return SASMuteButton(context)
    }
}
