/*
 * Dispatches on classId with one captured object: 0 passes the captured presenter and an Optional
 * to onNewPaywallWithInjectionContext, other values pass captured metadata and a player listener
 * to onMetadata. Mismatched types throw ClassCastException at the casts.
 */
package fi.selbenix.maggio.library.paywall

import android.support.v4.media.MediaMetadataCompat
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerControllerCallback
import fi.selbenix.common.Optional

class PurchaseFlowViewPresenterLambda3(
  private val captured: Any,
  private val classId: Int,
) : Function1<Any, Any> {
  override fun invoke(arg0: Any): Any = when (classId) {
    0 -> PurchaseFlowViewPresenter.onNewPaywallWithInjectionContext(
        this.captured as PurchaseFlowViewPresenter, arg0 as Optional<*>,
    )
    else -> AudiobookPlayerControllerCallback.onMetadata(
        this.captured as MediaMetadataCompat, arg0 as AudiobookPlayer.Listener,
    )
  }
}
