/*
 * Shows an article's list image in a single ImageView through Picasso, using a path derived from
 * the article uuid. The loader registers itself as a listener on the images store when it is
 * built. A load records the requested path and asks the store for it. The store's
 * imageAvailableAtPath callback then resolves the stored file and, on the UI thread, loads it only
 * if the view still wants that path and has not been invalidated. The placeholder image comes from
 * the optional asset pack.
 */
package fi.selbenix.maggio.library.news

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.rx.success
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.util.PicassoHolder
import fi.selbenix.rxjava.Single

class NewsFeedFrontImageLoader(private val imagesStore: NewsFeedFrontImagesStore, private val pathProvider: (uuid: String) -> String, internal val imageView: ImageView, private val assetPack: AssetPack?): NewsFeedFrontImagesStore.NewsFeedFrontImagesStoreListener {

    private val picasso: Single<Picasso> = PicassoHolder.getPicasso()
    private val mainThreadExecutor: UiThreadExecutor = UiThreadExecutor
    /**
     * The path this view currently wants. Callbacks for any other path are ignored, so a recycled
     * view never shows a previous article's image.
     */
    private var requestedImagePath: String? = null
    /**
     * Set by invalidate and cleared by the next loadArticleFrontImage. While it is true, store
     * callbacks are dropped.
     */
    private var invalidated = false

    init {
        imagesStore.addListener(this)
    }



    fun invalidate() {
        invalidated = true
        picasso.success {
            it.cancelExistingRequest(this.imageView)
        }
    }

    private fun loadImageFromPath(path: String) {

        picasso.success {
            val picasso: Picasso = it

            // RGB_565 uses two bytes per pixel instead of four. fit and centerCrop scale the image
            // to the view's measured size.
            val builder: RequestCreator = picasso
                    .load("file://" + path)
                    .config(Bitmap.Config.RGB_565)
                    .fit()
                    .centerCrop()

            // The current drawable is kept as the placeholder, with no fade, so replacing an image
            // that is already shown causes no blank flash.
            if (null != imageView.drawable) {
                val drawable: Drawable = imageView.drawable
                builder.placeholder(drawable)
                builder.noFade()
            }


            builder.into(imageView, null)
        }
    }


    fun loadArticleFrontImage(article: NewsArticle) {

        val articleUuid: String = article.uuid().toString()

        val path: String = pathProvider.invoke(articleUuid)

        // Only a different path cancels the pending request and clears the view. Asking again for
        // the same path keeps the shown image while the store reloads it.
        if (requestedImagePath != path) {

            picasso.success {
                it.cancelExistingRequest(this.imageView)
            }

            this.imageView.setImageDrawable(null)

        }

        requestedImagePath = path
        invalidated = false

        imagesStore.loadImage(path)

    }

    fun loadPlaceholder() {
        val placeHolderPath = assetPack?.getFilePath("list_image_placeholder_small_two_column.png")
        if (placeHolderPath != null) {
            loadImageFromPath(placeHolderPath)
        }
    }

    fun placeholderIsAvailable(): Boolean {
        return (null != assetPack?.getFilePath("list_image_placeholder_small_two_column.png"))
    }

    override fun imageAvailableAtPath(path: String) {
        if (invalidated) return
        // The same checks repeat inside the UI-thread block, because a new load or an invalidate
        // can happen before that block runs.
        if (requestedImagePath != path) return

        imagesStore.storedImagePath(path) { storedPath ->

            if (null == storedPath) return@storedImagePath

            mainThreadExecutor.execute {

                if (requestedImagePath == path && !invalidated) {

                    picasso.success {
                        it.cancelExistingRequest(this.imageView)
                    }

                    this.loadImageFromPath(storedPath)
                }

            }

        }
    }

}
