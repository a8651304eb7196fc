/*
 * Runs one cover-image fetch through the provider's coverProvider and passes the outcome to one
 * completion callback on the UI scheduler. getCover subscribes and keeps the Disposable, and
 * cancel disposes it and sets a flag that both handlers check.
 */
package fi.selbenix.editions.internal

import android.graphics.Bitmap
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.editions.CoverError
import fi.selbenix.editions.Edition
import fi.selbenix.rxjava.disposables.Disposable
import java.net.URL

class CoverBitmapRequest(
    private val provider: EditionCoverProviderImpl,
    private val completion: (Bitmap?, CoverError?) -> Unit,
) : Cancelable {
    private var didCancel = false
    private var disposable: Disposable? = null

    fun getCover(edition: Edition, coverUrl: URL, coverSize: IntSize, allowFromCache: Boolean) {
        // Calling getCover again replaces the stored handle, so cancel disposes only the latest
        // subscription.
        disposable = provider.coverProvider.getCover(edition, coverUrl, coverSize, allowFromCache)
            .observeOn(UiScheduler.scheduler)
            .subscribeBy(
                { _ ->
                    if (!didCancel) {
                        // This handler discards what it receives, so any outcome routed here
                        // reaches the caller as NO_CACHED_COVER.
                        completion(null, CoverError.NO_CACHED_COVER)
                    } else {
                        completion(null, CoverError.CANCELED)
                    }
                },
                { cover ->
                    if (!didCancel) {
                        completion(cover, null)
                    } else {
                        completion(null, CoverError.CANCELED)
                    }
                },
            )
    }

    override fun isCanceled(): Boolean = didCancel

    override fun cancel() {
        disposable?.dispose()
        disposable = null
        // A result delivered after this, or one from a getCover started after cancel, is reported
        // as CANCELED instead of its data.
        didCancel = true
    }
}
