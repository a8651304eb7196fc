/*
 * Creates a new progress bar view per call; the renderer takes it as a replaceable constructor
 * default.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context

import com.callara.displaysdk.uicomponent.progressbar.SASProgressBarView

internal class ProgressBarViewFactory : (Context) -> SASProgressBarView {
    override fun invoke(context: Context): SASProgressBarView {
        return SASProgressBarView(context)
    }
}
