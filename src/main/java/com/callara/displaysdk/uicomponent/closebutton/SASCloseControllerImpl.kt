/*
 * Drives a close button through two phases: a countdown during which clicks do nothing, and a
 * closable phase in which a click closes the ad through the renderer listener. Two countdown
 * timers are built. One updates the label and then reveals the close image. The other closes the
 * ad when the ad duration runs out. Both timers are cancelled together once the ad is closed.
 */
package com.callara.displaysdk.uicomponent.closebutton

import android.content.Context
import android.view.View

import com.callara.displaysdk.adrenderer.SASHtmlAdRenderer
import com.callara.displaysdk.util.timer.SASCountDownTimer
import com.callara.displaysdk.util.timer.SASCountDownTimer.Status

import kotlin.math.ceil

import kotlinx.coroutines.launch

class SASCloseControllerImpl internal constructor(context: Context, private val adDuration: Int, private val countDownDelay: Int) {

    var closeControllerListener: SASHtmlAdRenderer? = null

    private val closeButton: SASCloseButtonView = SASCloseButtonView(context)

    private val durationTimer: SASCountDownTimer =
        SASCountDownTimer(adDuration.toLong(),
            {
                // no-op, unused for the moment
            },
            {
                closeButtonClicked()
                closeControllerListener?.adLifecycleController?.closeAdView()
            }
        )

    private val countDownTimer: SASCountDownTimer =
        SASCountDownTimer(countDownDelay.toLong(),
            {
                // Shows whole seconds rounded up, so a tick value of 2500 gives ceil(2.5) = 3 and
                // the label reads "3".
                closeButton.updateCountDownLabel(ceil(it.toDouble() / 1000).toInt().toString())
            },
            {
                closeButton.displayCloseImage(true)
            }
        )

    val closeButtonView: View = closeButton.view

    init {
        closeButton.setClickListener {
            // while the countdown runs, clicks are ignored
            if (countDownDelay <= 0 || countDownTimer.status == Status.ENDED || countDownTimer.status == Status.CANCELED) {
                closeButtonClicked()
            }
        }
        startCountdownTimer()
    }

    fun hideCloseButton() {
        closeButton.uiScope.launch {
            closeButtonView.visibility = View.GONE
        }
    }

    fun showCloseButton() {
        closeButton.uiScope.launch {
            closeButtonView.visibility = View.VISIBLE
        }
    }

    private fun closeButtonClicked() {
        // The status is also set to CANCELED, so the click check then treats the countdown as
        // over.
        durationTimer.status = Status.CANCELED
        durationTimer.timer.cancel()

        countDownTimer.status = Status.CANCELED
        countDownTimer.timer.cancel()

        closeControllerListener?.let {
            it.adLifecycleController?.closeAdView()
            it.mraidController?.evaluateJavascriptAsync("window.mraidbridge.notifyCloseEvent();")
        }
    }

    private fun startCountdownTimer() {
        if (countDownDelay > 0) {
            // Shows the starting label at once, so a delay of 5000 shows "5"; a delay of zero or
            // less goes straight to the close image.
            closeButton.updateCountDownLabel(ceil(countDownDelay.toDouble() / 1000).toInt().toString())
        } else {
            closeButton.displayCloseImage(true)
        }
    }
}
