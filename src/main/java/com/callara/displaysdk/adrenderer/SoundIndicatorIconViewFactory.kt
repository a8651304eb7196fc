/*
 * Creates a fresh sound indicator icon view on each call; it is the renderer's default
 * soundIndicatorIconFactory, which the constructor can replace.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context

import com.callara.displaysdk.uicomponent.soundindicatoricon.SASSoundIndicatorIconView

internal class SoundIndicatorIconViewFactory : (Context) -> SASSoundIndicatorIconView {
    override fun invoke(context: Context): SASSoundIndicatorIconView {
        return SASSoundIndicatorIconView(context)
    }
}
