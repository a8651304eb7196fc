/*
 * Dispatches on classId: 0 passes the captured presenter and a String to onNewInitialReferrer,
 * other values pass the captured list and argument list to CompositionViewModelProvider.onLists.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.booklibraryui.viewmodel.CompositionViewModelProvider

class PurchaseFlowViewPresenterLambda6(
  private val captured: Any,
  private val classId: Int,
) : Function1<Any, Any> {
  override fun invoke(arg0: Any): Any = when (classId) {
    0 -> PurchaseFlowViewPresenter.onNewInitialReferrer(
        this.captured as PurchaseFlowViewPresenter, arg0 as String,
    )
    else -> CompositionViewModelProvider.onLists(
        this.captured as List<*>, arg0 as List<*>,
    )
  }
}
