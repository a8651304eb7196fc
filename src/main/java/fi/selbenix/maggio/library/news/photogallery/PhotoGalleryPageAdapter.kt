/*
 * Supplies the pages of a swipeable photo gallery. Each page is inflated from a layout and gets a
 * zoomable image, loaded asynchronously, and a caption whose bottom padding follows the current
 * insets. Per-page callbacks pass taps, swipe-to-dismiss completion and dismiss progress to the
 * host, and fade the caption during a dismiss while captions are shown. Each page's insets
 * collector runs in the supplied scope and is stored by page view, so destroyItem can cancel it
 * when the pager drops that page.
 */
package fi.selbenix.maggio.library.news.photogallery

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.Insets
import androidx.viewpager.widget.PagerAdapter

import coil3.ImageLoader
import coil3.request.bitmapConfig
import coil3.request.target

import fi.selbenix.common.Helpers
import fi.selbenix.common.extensions.buildAndEnqueue
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.rxjava.Single

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

public class PhotoGalleryPageAdapter(
    private val context: Context,
    private val photoGallery: ArrayList<NewsPhoto>,
    private val tapListener: () -> Unit,
    private val captionVisibility: () -> Int,
    private val dismissListener: () -> Unit,
    private val dismissProgressListener: (Float) -> Unit,
    private val insetsFlow: StateFlow<Insets>,
    private val scope: CoroutineScope
) : PagerAdapter() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Keyed by the page view, which is also the object instantiateItem returns, so destroyItem can
     * find that page's collector; without the cancel, collectors for removed pages would keep
     * running in scope.
     */
    private val insetsJobs = HashMap<View, Job>()

    /**
     * Each loadImage call subscribes to this and queues its request only once the gallery loader
     * is delivered.
     */
    private val imageLoader: Single<ImageLoader> =
        Provider.imageLoading.single.map {
            it.photoGalleryImageLoader
        }

    public override fun getCount(): Int {
        return photoGallery.size
    }

    /**
     * Pages are their own keys, because instantiateItem returns the inflated view itself.
     */
    public override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    @Suppress("ReturnCount")
    public override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = layoutInflater.inflate(R.layout.m_photo_gallery_item, container, false)
        container.addView(view)
        val zoomImageView = view.findViewById<ZoomImageView>(R.id.m_gallery_photo)!!
        val captionContainer = view.findViewById<FrameLayout>(R.id.m_gallery_photo_caption_container)!!
        val captionTextView = view.findViewById<TextView>(R.id.m_gallery_photo_caption)!!
        // A new page starts with the host's current caption state, so pages created after a toggle
        // don't show a stale caption.
        captionContainer.alpha = if (captionVisibility() == View.VISIBLE) 1.0f else 0.0f
        val galleryPhoto = photoGallery[position]
        zoomImageView.setOnClickListener { tapListener.invoke() }
        zoomImageView.swipeToDismissEnabled = true
        zoomImageView.onDismiss = {
            dismissListener.invoke()
        }
        zoomImageView.dismissProgressListener = {
            if (captionVisibility() == View.VISIBLE) {
                // Fades the caption as dismissal progresses, so progress 0.25 gives alpha 0.75;
                // when captions are hidden they stay invisible.
                captionContainer.alpha = 1.0f - it
            }
            dismissProgressListener(it)
        }
        loadImage(zoomImageView, galleryPhoto)
        captionTextView.text = galleryPhoto.caption

        // A StateFlow emits its current value to a new collector, so the padding is set right away
        // and again on each change: 24 dp plus the bottom inset keeps the caption clear of the
        // bottom inset.
        insetsJobs[view] = insetsFlow.onEach {
            val spacingInPixels = Helpers.convertDpToPixels(context, 24f).toInt()
            captionContainer.setPadding(
                captionContainer.paddingLeft,
                captionContainer.paddingTop,
                captionContainer.paddingRight,
                spacingInPixels + it.bottom,
            )
        }.launchIn(scope)

        return view
    }

    private fun loadImage(view: ImageView, photo: NewsPhoto) {
        val imageUrl = imageUrlForPhotoGallery(context, photo)
        imageLoader.subscribeBy { imageLoader ->
            imageLoader.buildAndEnqueue(context = context) {
                data(imageUrl)
                bitmapConfig(CoilBitmapConfig)
                target(view)
            }
        }
    }

    public override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
        // If no job was stored for this view, remove returns null and nothing is cancelled.
        insetsJobs.remove(item)?.cancel()
    }

    private companion object {
        /**
         * Use RGB565 to limit memory usage (2 bytes / pixel).
         * Slight decrease in quality is acceptable, unnoticeable in the screen-sized images.
         */
        private val CoilBitmapConfig = Bitmap.Config.RGB_565
    }
}
