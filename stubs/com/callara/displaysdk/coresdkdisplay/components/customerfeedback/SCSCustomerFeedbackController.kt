// Stand-in for the display-ad SDK's customer feedback controller type (no registry serves the SDK),
// written from its callers: the feedback button's view, visibility and size, and the listener (the renderer
// that shows the button) that hears
// of the feedback dialog's show, report, close and "why this ad" click.
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

import android.view.View
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize

interface SCSCustomerFeedbackController {
    var customerFeedbackControllerListener: SCSCustomerFeedbackControllerListener?
    val customerFeedbackButtonView: View

    fun hideCustomerFeedbackButton()
    fun showCustomerFeedbackButton()
    fun setCustomerFeedbackButtonSize(SCSButtonSize: SCSButtonSize)

    interface SCSCustomerFeedbackControllerListener {
        fun onCustomerFeedbackDialogShow()
        fun onCustomerFeedbackReported()
        fun onCustomerFeedbackDialogClose()
        fun onCustomerFeedbackWhyThisAdClick(context: String?)
    }
}

/** The ad's feedback context, handed to the listener when the user asks why they see the ad. */
class SCSCustomerFeedbackInfo(val context: String?)

/** One reason that the feedback dialog offers. */
data class SCSCustomerFeedbackReason(val id: Int, val value: String)
