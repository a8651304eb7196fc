/*
 * Plays an ExoPlayer video into a TextureView wrapped in a FrameLayout that measures itself to the
 * video's aspect ratio. When the ad carries a blur radius, it also paints a blurred, downscaled
 * copy of every rendered frame into a background ImageView. Video dimensions come from the player
 * once it reports them and from the ad model before that, and a player listener requests a new
 * layout whenever they change. The TextureView listener holds one SurfaceTexture across detach and
 * reattach, so the player is given a new surface only on first use or when forced. The blur
 * objects are lazy and are first built on the first frame whose dimensions are known.
 */
package com.callara.displaysdk.uicomponent.videolayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import com.callara.displaysdk.model.SASNativeVideoAd
import kotlin.math.min

/**
 * Silences warnings from the RenderScript APIs used for the blur, which the platform marks
 * deprecated.
 */
@Suppress("DEPRECATION")
class SASVideoLayersControllerImpl(
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    private val nativeVideoAd: SASNativeVideoAd
) {

    /**
     * Indicates the last time the texture was updated
     */
    internal var lastTextureUpdatedTime: Long = 0

    /**
     * Holds a reference on the latest surface texture available from the [textureView]
     */
    private var surfaceTexture: SurfaceTexture? = null

    /**
     * Surface currently handed to the player, built from [surfaceTexture]
     */
    private var videoSurface: Surface? = null

    /**
     * Forces the next available surface texture to be handed to the player
     */
    internal var forceSurfaceTextureUpdate: Boolean = false

    /**
     * ExoPlayer's TextureView, holding the video frame
     */
    internal val textureView: TextureView = TextureView(context).apply {
        this.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // A texture is adopted when none is held yet or when forceSurfaceTextureUpdate is
                // set. The old Surface and texture are released only after the player has been
                // given the new Surface.
                if (this@SASVideoLayersControllerImpl.surfaceTexture == null || forceSurfaceTextureUpdate) {
                    val previousTexture = this@SASVideoLayersControllerImpl.surfaceTexture
                    val previousSurface = videoSurface
                    this@SASVideoLayersControllerImpl.surfaceTexture = surface
                    videoSurface = Surface(surface)
                    exoPlayer.setVideoSurface(videoSurface)
                    previousSurface?.release()
                    // The identity check keeps the texture that was just adopted from being
                    // released when the view hands back the same instance.
                    if (previousTexture != null && previousTexture !== surface) {
                        previousTexture.release()
                    }
                } else if (textureView.surfaceTexture != this@SASVideoLayersControllerImpl.surfaceTexture) {
                    // Otherwise the view has made a fresh texture, for example after being
                    // reattached. Putting the held texture back keeps the player drawing to its
                    // existing Surface without calling setVideoSurface again.
                    textureView.setSurfaceTexture(this@SASVideoLayersControllerImpl.surfaceTexture!!)
                }
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Returning false tells the TextureView not to release the texture when it is
                // destroyed. That is what lets the held texture be reinstalled in
                // onSurfaceTextureAvailable.
                return false
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // no-op
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                // Wall-clock milliseconds of the latest rendered frame.
                lastTextureUpdatedTime = System.currentTimeMillis()
                if (nativeVideoAd.blurRadius != null) {
                    // The dimensions must be known before the lazy bitmaps are first touched,
                    // because that first access fixes their sizes and createBitmap rejects zero
                    // sizes.
                    if (nativeVideoWidth > 0 && nativeVideoHeight > 0) {
                        // Copies the current frame into frameBitmap, scaled to its downscaled
                        // size, reusing that bitmap on every frame.
                        textureView.getBitmap(frameBitmap)
                        // Pushes the bitmap's new pixels into the allocation the blur reads from.
                        inputAllocation.also { it.syncAll(Allocation.USAGE_SCRIPT) }
                        scriptIntrinsic.forEach(outputAllocation)
                        // The blur result is copied back into frameBitmap, so one bitmap is both
                        // the source and the displayed image. tempFrameBitmap only backs the
                        // output allocation.
                        outputAllocation.copyTo(frameBitmap)
                        blurBackgroundImageView.setImageBitmap(frameBitmap)
                        blurBackgroundImageView.invalidate()
                    }
                }
            }
        }
    }

    /**
     * ExoPlayer's video aspect ratio helper.
     */
    internal val videoFrameLayout: FrameLayout =
        object : FrameLayout(context) {
            override fun onMeasure(
                widthMeasureSpec: Int,
                heightMeasureSpec: Int
            ) {
                val videoWidth = nativeVideoWidth
                val videoHeight = nativeVideoHeight

                var newWidth = widthMeasureSpec
                var newHeight = heightMeasureSpec

                // With unknown dimensions, the parent's specs pass through unchanged.
                if (videoWidth > 0 && videoHeight > 0) {
                    var widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
                    var heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)
                    val textureViewRatio = widthSize.toFloat() / heightSize.toFloat()
                    val videoRatio = videoWidth.toFloat() / videoHeight.toFloat()
                    // Example with a 1920x1080 video: in a 1000x1000 space, 1.0 < 1.78, so the
                    // height becomes 1000 / 1.78 = 562. In a 2000x500 space, 4.0 > 1.78, so the
                    // width becomes 500 * 1.78 = 888.
                    val preserveWidth: Boolean = textureViewRatio > videoRatio

                    // Fit the video inside the available space, keeping its aspect ratio
                    if (preserveWidth) {
                        widthSize = (heightSize * videoRatio).toInt()
                    } else {
                        heightSize = (widthSize / videoRatio).toInt()
                    }

                    newWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
                    newHeight = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
                }
                super.onMeasure(newWidth, newHeight)
            }
        }.apply {
            // The texture view matches its parent, so it takes on the ratio-corrected size
            // measured above.
            addView(
                textureView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }

    /**
     * Defines the downscale factor for the bitmap to be blurred
     */
    private val downscaleFactor = when (nativeVideoAd.blurRadius != null) {
        true -> {
            // A radius of 3 halves each side, while a radius of 10 quarters it. Larger radii
            // tolerate a coarser source.
            if (nativeVideoAd.blurRadius!! <= 4) {
                2
            } else {
                4
            }
        }

        false -> {
            2
        }
    }

    /**
     * Holds the original frame.
     */
    private val frameBitmap: Bitmap by lazy {
        // Sized once at first access: a 1920x1080 video with factor 4 gives 480x270, and later
        // video size changes do not resize it.
        Bitmap.createBitmap(
            nativeVideoWidth / downscaleFactor,
            nativeVideoHeight / downscaleFactor,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Temporary bitmap to carry out the blurred frame
     */
    private val tempFrameBitmap: Bitmap by lazy {
        Bitmap.createBitmap(
            nativeVideoWidth / downscaleFactor,
            nativeVideoHeight / downscaleFactor,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Carries all the needed APIs to carry out a RenderScript blurred frame from the original frame.
     */
    private val renderScript: RenderScript by lazy {
        RenderScript.create(context)
    }

    /**
     * Allocation for the frame layer (the one to blur).
     */
    private val inputAllocation: Allocation by lazy {
        Allocation.createFromBitmap(
            renderScript, frameBitmap
        )
    }

    /**
     * Allocation for the blurred frame.
     */
    private val outputAllocation: Allocation by lazy {
        Allocation.createFromBitmap(
            renderScript, tempFrameBitmap
        )
    }

    /**
     * Holds the blur implementation logic with the desired radius.
     */
    private val scriptIntrinsic: ScriptIntrinsicBlur by lazy {
        ScriptIntrinsicBlur.create(
            renderScript,
            Element.U8_4(renderScript)
        ).also {
            // Binds the input allocation as the blur source. The radius is capped at 25 through
            // min, so a radius of 40 becomes 25.
            it.setInput(inputAllocation)
            // value between 1-25 only
            it.setRadius(min(nativeVideoAd.blurRadius!!.toFloat(), 25f))
        }
    }

    /**
     * Handles blur.
     */
    private val blurBackgroundImageView: ImageView =
        ImageView(context).apply {
            // Cropping lets the blurred frame fill the whole background while the sharp video sits
            // letterboxed inside videoFrameLayout.
            this.scaleType = ImageView.ScaleType.CENTER_CROP
        }

    /**
     * Background view, the same instance as [blurBackgroundImageView].
     */
    internal val backgroundView: ImageView = blurBackgroundImageView

    val nativeVideoHeight: Int
        get() {
            // The player reports 0 until it knows the video size, so the ad's declared height is
            // used until then.
            var nativeVideoHeight = exoPlayer.videoSize.height

            if (nativeVideoHeight <= 0) {
                nativeVideoHeight = nativeVideoAd.videoHeight
            }

            return nativeVideoHeight
        }

    val nativeVideoWidth: Int
        get() {
            // Same fallback as the height: the ad's declared width stands in until the player
            // reports a positive width.
            var nativeVideoWidth = exoPlayer.videoSize.width
            if (nativeVideoWidth <= 0) {
                nativeVideoWidth = nativeVideoAd.videoWidth
            }

            return nativeVideoWidth
        }

    init {
        exoPlayer.addListener(object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // Re-measures the frame layout so onMeasure applies the new aspect ratio.
                videoFrameLayout.requestLayout()
            }
        })
    }
}
