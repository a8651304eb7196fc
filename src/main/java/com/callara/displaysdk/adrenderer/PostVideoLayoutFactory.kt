/*
 * Builds a post-video layout from a context and the owSdk flag, which passes through unchanged;
 * this is the renderer's default creator.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context

import com.callara.displaysdk.uicomponent.postvideolayout.SASPostVideoLayout

internal class PostVideoLayoutFactory : (Context, Boolean) -> SASPostVideoLayout {
    override fun invoke(context: Context, owSdk: Boolean): SASPostVideoLayout {
        return SASPostVideoLayout(context, owSdk)
    }
}
