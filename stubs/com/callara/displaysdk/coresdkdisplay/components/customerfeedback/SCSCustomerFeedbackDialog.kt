// Stand-in for the display-ad SDK's customer feedback dialogs (no registry serves the SDK), written
// from their caller, SCSCustomerFeedbackControllerImpl: a plain AlertDialog that lists the reasons
// (Send is enabled once one is chosen), and the intermediate dialog shown first when the ad has a
// Digital Services Act configuration.
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

import android.app.AlertDialog
import android.content.Context

interface SCSCustomerFeedbackDialogListener {
    fun onDialogSendClick(ctrl: SCSCustomerFeedbackDialog, reason: SCSCustomerFeedbackReason?, description: String?)
    fun onDialogCancelClick(ctrl: SCSCustomerFeedbackDialog)
    fun onDialogDismiss(ctrl: SCSCustomerFeedbackDialog)
    fun onDialogWhyAdLinkClick(ctrl: SCSCustomerFeedbackDialog, urlString: String?)
}

interface SCSCustomerFeedbackDialog {
    val dialog: AlertDialog
    var customerFeedbackDialogListener: SCSCustomerFeedbackDialogListener?
}

class SCSCustomerFeedbackDialogImpl(
    context: Context,
    reasons: List<SCSCustomerFeedbackReason>,
    frameworkVersionString: String
) : SCSCustomerFeedbackDialog {

    override var customerFeedbackDialogListener: SCSCustomerFeedbackDialogListener? = null

    private var selectedReason: SCSCustomerFeedbackReason? = null

    override val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle("Report this ad")
        .setSingleChoiceItems(reasons.map { it.value }.toTypedArray(), -1) { dialog, which ->
            selectedReason = reasons[which]
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true
        }
        .setPositiveButton("Send") { _, _ ->
            customerFeedbackDialogListener?.onDialogSendClick(this, selectedReason, null)
        }
        .setNegativeButton("Cancel") { _, _ -> customerFeedbackDialogListener?.onDialogCancelClick(this) }
        .setNeutralButton("Why this ad?") { _, _ ->
            customerFeedbackDialogListener?.onDialogWhyAdLinkClick(this, frameworkVersionString)
        }
        .setOnDismissListener { customerFeedbackDialogListener?.onDialogDismiss(this) }
        .create()
}

interface SCSCustomerFeedbackIntermediateDialogListener {
    fun onIntermediateDialogOkButtonClick(ctrl: SCSCustomerFeedbackIntermediateDialog)
}

interface SCSCustomerFeedbackIntermediateDialog {
    val dialog: AlertDialog
    var customerFeedbackIntermediateDialogListener: SCSCustomerFeedbackIntermediateDialogListener?
}

class SCSCustomerFeedbackIntermediateDialogImpl(
    context: Context,
    frameworkVersionString: String
) : SCSCustomerFeedbackIntermediateDialog {

    override var customerFeedbackIntermediateDialogListener: SCSCustomerFeedbackIntermediateDialogListener? = null

    override val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle("About this ad")
        .setMessage("This ad is shown under the ad network's advertising rules (SDK $frameworkVersionString). You can report it.")
        .setPositiveButton("OK") { _, _ -> customerFeedbackIntermediateDialogListener?.onIntermediateDialogOkButtonClick(this) }
        .create()
}
