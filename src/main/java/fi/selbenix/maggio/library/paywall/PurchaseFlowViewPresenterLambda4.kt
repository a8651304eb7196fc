/*
 * Supplies the log text from PurchaseFlowViewPresenter.presentViewLogMessage each time a message
 * is requested.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.Log

class PurchaseFlowViewPresenterLambda4 : Log.LogMessage {
  override fun message(): String = PurchaseFlowViewPresenter.presentViewLogMessage()
}
