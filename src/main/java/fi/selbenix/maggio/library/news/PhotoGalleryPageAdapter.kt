/*
 * Supplies the pages of a swipeable photo gallery, one zoomable photo with its caption per list
 * entry. instantiateItem inflates a page, adds it to the container, sets zoom limits and tap
 * handling on its PhotoView, and starts loading the image from the URL built by
 * imageUrlForPhotoGallery. destroyItem removes that same view again. Because the page view itself
 * is returned as the page key, isViewFromObject only needs to compare identity.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Bitmap
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.github.chrisbanes.photoview.PhotoView
import fi.selbenix.common.rx.success
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.PicassoHolder

// Doesn't recycle views: every page is inflated anew and removed when destroyed.

class PhotoGalleryPageAdapter(
    private val context: Context,
    private val photoGallery: ArrayList<NewsPhoto>,
    private val tapListener: () -> Unit,
    private val captionAlpha: () -> Number
) : PagerAdapter() {

    private val layoutInflater = LayoutInflater.from(context)
    private val picasso = PicassoHolder.getPhotoGalleryPicasso()

    private fun loadImage(imageView: ImageView, photo: NewsPhoto) {
        val imageURL = imageUrlForPhotoGallery(context, photo)
        // RGB_565 decodes at two bytes per pixel with no alpha channel, which halves bitmap memory
        // compared with ARGB_8888 for large gallery photos.
        picasso.success { it.load(imageURL).config(Bitmap.Config.RGB_565).into(imageView) }
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun getCount(): Int {
        return this.photoGallery.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is inflated without attaching it so that it can be added explicitly on the next
        // line and then returned as the page key.
        val inflatedView = layoutInflater.inflate(R.layout.m_photo_gallery_item, container, false)
        container.addView(inflatedView)
        val imageView = inflatedView.findViewById<PhotoView>(R.id.m_gallery_photo)
        val imageCaptionContainer = inflatedView.findViewById<FrameLayout>(R.id.m_gallery_photo_caption_container)
        val imageCaption = inflatedView.findViewById<TextView>(R.id.m_gallery_photo_caption)
        // The alpha is read again for every new page, so pages built later follow the caller's
        // current caption alpha.
        imageCaptionContainer.alpha = captionAlpha().toFloat()
        val photo = photoGallery[position]

        imageView.apply {
            this.minimumScale = 1.0f
            this.maximumScale = 5.0f
            this.mediumScale = 3.0f
            setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
                // This fires only once a second tap has been ruled out, so a double tap never also
                // triggers tapListener.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    tapListener()
                    return true
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    // A double tap toggles zoom around the tap point: any scale above 1 animates
                    // back to 1, and at 1 it animates to 3.
                    if (imageView.scale > imageView.minimumScale) {
                        imageView.attacher.setScale(imageView.minimumScale, e.x, e.y, true)
                    } else {
                        imageView.attacher.setScale(imageView.mediumScale, e.x, e.y, true)
                    }
                    return true
                }

                override fun onDoubleTapEvent(e: MotionEvent) = false
            })
        }

        loadImage(imageView, photo)
        imageCaption.text = photo.caption

        return inflatedView
    }

    override fun isViewFromObject(view: View, obj: Any) = view == obj
}
