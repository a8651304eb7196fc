/*
 * Factory returning a new mute button for the given context, typed as Any.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import com.callara.displaysdk.uicomponent.mutebutton.SASMuteButton

private class SASVpaidAdRendererLambda3 : (Context) -> Any {
    override fun invoke(context: Context): Any {
        return SASMuteButton(context)
    }
}
