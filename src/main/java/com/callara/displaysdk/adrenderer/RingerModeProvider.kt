/*
 * Returns the audio service's ringer mode, or null for a null context or a service that is not an
 * AudioManager.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import android.media.AudioManager

internal class RingerModeProvider : (Context?) -> Int? {
    override fun invoke(context: Context?): Int? {
        return (context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.ringerMode
    }

}
