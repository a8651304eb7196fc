package com.callara.displaysdk.adrenderer

import android.content.Context
import android.media.AudioManager

// Returns the device ringer mode, or null when no audio manager is available
private class SASVpaidAdRendererLambda4 : (Context?) -> Int? {
    override fun invoke(context: Context?): Int? {
        // The as? cast yields null for a null context or another service type.
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        return audioManager?.ringerMode
    }
}
