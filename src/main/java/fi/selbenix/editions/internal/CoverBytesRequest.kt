/*
 * Fetches the raw bytes of an edition cover and delivers them, or an error, to the completion
 * callback on the UI scheduler. The subscription handle is kept so cancel can dispose it, and a
 * cancel flag turns late results into CANCELED.
 */
package fi.selbenix.editions.internal

import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.editions.CoverError
import fi.selbenix.editions.Edition
import fi.selbenix.rxjava.disposables.Disposable
import java.net.URL

class CoverBytesRequest(
    private val provider: EditionCoverProviderImpl,
    private val completion: (ByteArray?, CoverError?) -> Unit,
) : Cancelable {
    private var didCancel = false
    private var disposable: Disposable? = null

    fun getCover(edition: Edition, coverUrl: URL, allowFromCache: Boolean) {
        // No size is passed here, unlike the bitmap request, and a repeated getCover overwrites
        // the handle held for cancel.
        disposable = provider.coverProvider.getCoverBytes(edition, coverUrl, allowFromCache)
            .observeOn(UiScheduler.scheduler)
            .subscribeBy(
                { _ ->
                    if (!didCancel) {
                        // The received value is ignored and reported as NO_CACHED_COVER.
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
        didCancel = true
    }
}
