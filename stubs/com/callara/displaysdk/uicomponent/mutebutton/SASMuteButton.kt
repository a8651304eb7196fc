// Stand-in for the display-ad SDK's mute button (no registry serves the SDK), written from its callers,
// the video renderers: a button that shows whether the ad's sound is on, turns it off or on when
// tapped and tells the renderer's listener; setMuted shows a state that the renderer set.
package com.callara.displaysdk.uicomponent.mutebutton

import android.content.Context
import android.widget.Button

class SASMuteButton(context: Context) : SASMuteController {
    private var listener: ((Boolean) -> Unit)? = null
    private var isMuted = false

    val view: Button = Button(context).apply {
        setOnClickListener {
            isMuted = !isMuted
            showState()
            listener?.invoke(isMuted)
        }
    }

    init {
        showState()
    }

    fun setMuteControllerListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    fun setMuted(muted: Boolean) {
        isMuted = muted
        showState()
    }

    private fun showState() {
        view.text = if (isMuted) "Sound on" else "Mute"
    }
}
