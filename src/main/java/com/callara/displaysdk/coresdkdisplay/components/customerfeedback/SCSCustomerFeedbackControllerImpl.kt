package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

import android.app.AlertDialog
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSDeviceInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfo
import com.callara.displaysdk.uicomponent.customerfeedback.SASCustomerFeedbackButtonView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implementation of [SCSCustomerFeedbackController] to be used internally.
 *
 * This is the default implementation of [SCSCustomerFeedbackController] to manage all the customer feedback operations.
 *
 * It manages the interactions between the customer feedback button and the native and intermediate dialogs, and
 * calls the [SCSCustomerFeedbackController.SCSCustomerFeedbackControllerListener] to perform operations outside the feedback dialog cycle.
 *
 * @property coreLibraryInfo information of the underlying library being used
 * @property appUtil app and related information
 * @property deviceInfo device information
 * @property customerFeedbackIntermediateDialogFactory lambda to return a customer feedback intermediate dialog to show if a DSA configuration is set
 * @property rawDsaConfig raw DSA configuration value
 * @property reasons list of customer feedback reasons to display in the feedback window
 * @property whyThisAdUrl URL for the "why this ad" page
 */
class SCSCustomerFeedbackControllerImpl(
    context: Context,
    private val customerFeedbackRemoteLogger: SCSCustomerFeedbackRemoteLogger,
    customerFeedbackButton: SASCustomerFeedbackButtonView,
    private val clickthroughHandler: (String?) -> Unit
) :
    SCSCustomerFeedbackController {

    private val coreLibraryInfo: SCSLibraryInfo = SCSLibraryInfo.getSharedInstance()

    private val appUtil: SCSAppUtil = SCSAppUtil.getSharedInstance(context)
    private val deviceInfo = SCSDeviceInfo.INSTANCE

    /**
     * Factory for a new customer feedback dialog.
     */
    private val customerFeedbackDialogFactory: (Context, List<SCSCustomerFeedbackReason>, String) -> SCSCustomerFeedbackDialog =
        { context, reasons, frameworkVersionString ->
            SCSCustomerFeedbackDialogImpl(context, reasons, frameworkVersionString)
        }

    /**
     * Factory for a new customer feedback intermediate dialog.
     */
    private val customerFeedbackIntermediateDialogFactory: (Context, String) -> SCSCustomerFeedbackIntermediateDialog =
        { context, frameworkVersionString ->
            SCSCustomerFeedbackIntermediateDialogImpl(context, frameworkVersionString)
        }

    override var customerFeedbackControllerListener: SCSCustomerFeedbackController.SCSCustomerFeedbackControllerListener? = null

    /**
     * Reasons list to show in the customer feedback dialog.
     */
    private var reasons: List<SCSCustomerFeedbackReason> =
        SCSConstants.CustomerFeedback.DEFAULT_REASONS
            .map { (id, value) -> SCSCustomerFeedbackReason(id, value) }
            .sortedBy { it.id }

    var feedbackInfo: SCSCustomerFeedbackInfo? = null

    override val customerFeedbackButtonView: View = customerFeedbackButton.getView()

    /**
     * Built only on first access and centered in its parent.
     */
    private val placeholderView: ViewGroup by lazy {
        RelativeLayout(context).apply {
            val textView = TextView(context).apply {
                text = "The ad was closed by Example Network."
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
            }
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            addView(textView, layoutParams)
        }
    }

    private val frameworkVersionString = "8.6.1"

    /**
     * URL for the "Why this ad" page appended to feedback dialog
     */
    private var whyThisAdUrl: String = "https://whythisad.feedback.example/?data=[metadata]"
    var rawDsaConfig: String? = null

    init {
        customerFeedbackButton.setClickListener(View.OnClickListener {
            // The listener hears about the show before either dialog opens, on both paths.
            customerFeedbackControllerListener?.onCustomerFeedbackDialogShow()
            // The button's root view context is used, not the constructor's, so the dialogs open
            // on the window that shows the button.
            val context = customerFeedbackButtonView.rootView.context
            // An intermediate dialog is shown first when a DSA configuration is set
            if (rawDsaConfig != null) {
                displayIntermediateDialog(context)
            } else {
                displayFeedbackDialog(context)
            }
        })
    }

    private fun displayIntermediateDialog(context: Context) {
        val intermediateDialog = customerFeedbackIntermediateDialogFactory.invoke(
            context,
            frameworkVersionString
        )
        intermediateDialog.customerFeedbackIntermediateDialogListener =
            object : SCSCustomerFeedbackIntermediateDialogListener {
                override fun onIntermediateDialogOkButtonClick(ctrl: SCSCustomerFeedbackIntermediateDialog) {
                    // The intermediate dialog is dismissed before the feedback dialog opens, so
                    // only one of them is on screen at a time.
                    intermediateDialog.dialog.dismiss()
                    displayFeedbackDialog(context)
                }
            }
        intermediateDialog.dialog.show()
    }

    private fun displayFeedbackDialog(context: Context) {

        val dialog = customerFeedbackDialogFactory.invoke(
            context,
            reasons,
            frameworkVersionString
        ).apply {

            customerFeedbackDialogListener = object : SCSCustomerFeedbackDialogListener {
                override fun onDialogSendClick(
                    ctrl: SCSCustomerFeedbackDialog,
                    reason: SCSCustomerFeedbackReason?,
                    description: String?
                ) {
                    // The feedback is logged before the listener is told, on every send, whatever
                    // the reason and description.
                    customerFeedbackRemoteLogger.logFeedback()
                    // Report customer feedback to network
                    customerFeedbackControllerListener?.onCustomerFeedbackReported()
                }

                override fun onDialogCancelClick(ctrl: SCSCustomerFeedbackDialog) {
                    // Do nothing particular
                }

                // Close is reported on dismiss, not on cancel.
                override fun onDialogDismiss(ctrl: SCSCustomerFeedbackDialog) {
                    // Call Sdk customer feedback close listener
                    customerFeedbackControllerListener?.onCustomerFeedbackDialogClose()
                }

                override fun onDialogWhyAdLinkClick(
                    ctrl: SCSCustomerFeedbackDialog,
                    urlString: String?
                ) {
                    urlString?.let {
                        feedbackInfo?.let { feedbackInfo ->
                            clickthroughHandler(whyThisAdUrl?.replace("[metadata]", it))
                            customerFeedbackControllerListener?.onCustomerFeedbackWhyThisAdClick(
                                feedbackInfo.context
                            )
                        }
                    }
                }


            }
        }
        dialog.dialog.show()
        // button is only visible after dialog is shown
        // Disable positive button by default
        dialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
    }

    override fun hideCustomerFeedbackButton() {
        // Main.immediate runs at once when already on the main thread and posts otherwise, so
        // these methods can be called from any thread.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            customerFeedbackButtonView.visibility = View.GONE
        }
    }

    override fun setCustomerFeedbackButtonSize(SCSButtonSize: SCSButtonSize) {
        val scale = customerFeedbackButtonView.context.resources.displayMetrics
        // Converts dp to pixels for the current density; for example, 40 dp at density 2.0 gives
        // 80 px, and toInt truncates any fraction.
        val newSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            SCSButtonSize.dp,
            scale
        ).toInt()
        CoroutineScope(Dispatchers.Main.immediate).launch {
            // Assigning layoutParams again, not only mutating them, makes the view lay out with
            // the new square size.
            customerFeedbackButtonView.layoutParams = customerFeedbackButtonView.layoutParams.apply {
                height = newSize
                width = newSize
            }
        }
    }

    override fun showCustomerFeedbackButton() {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            customerFeedbackButtonView.visibility = View.VISIBLE
        }
    }
}
