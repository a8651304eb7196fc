/*
 * Dispatches one argument on classId: 0 passes a Boolean to
 * PurchaseFlowViewPresenter.switchedToTabletView, any other value marks a
 * SemanticsPropertyReceiver as a traversal group and returns Unit.
 */
package fi.selbenix.maggio.library.paywall

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.setTraversalGroup

class PurchaseFlowViewPresenterLambda0(
  private val classId: Int,
) : Function1<Any, Any> {
  override fun invoke(arg0: Any): Any = when (classId) {
    0 -> PurchaseFlowViewPresenter.switchedToTabletView(
        arg0 as Boolean,
    )
    else -> {
      (arg0 as SemanticsPropertyReceiver).setTraversalGroup()
      Unit
    }
  }
}
