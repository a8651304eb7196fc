/*
 * Factory returning a new fullscreen button for the given context, typed as Any.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import com.callara.displaysdk.uicomponent.fullscreenbutton.SASFullscreenButton

private class SASVpaidAdRendererLambda2 : (Context) -> Any {
    override fun invoke(context: Context): Any {
        return SASFullscreenButton(context)
    }
}
