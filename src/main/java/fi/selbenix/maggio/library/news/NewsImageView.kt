/*
 * A card holding a full-size image view, with a coil Disposable and a cancel token that track its
 * current image load.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import coil3.request.Disposable
import kotlin.random.Random

internal class NewsImageView(context: Context) : CardView(context) {
    val imageView = ImageView(context)

    var disposable: Disposable? = null
    var cancelToken = CancelToken()
        private set

    init {
        addView(imageView)

        imageView.layoutParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * The old token is flagged before it is replaced, so holders of it can tell their work is
     * stale while new work gets a fresh token.
     */
    fun cancel() {
        disposable?.dispose()
        disposable = null

        cancelToken.isCancelled = true
        cancelToken = CancelToken()
    }

    /**
     * Equality depends only on the random id, not on isCancelled.
     */
    data class CancelToken(
        private val id: Int = Random.nextInt()
    ) {
        var isCancelled: Boolean = false
    }
}
