/*
 * A zoomable image view that drives its image matrix from touch: pinch scaling, a double-tap zoom
 * toggle, panning and flinging while zoomed, and a vertical swipe to dismiss while not zoomed. The
 * shown matrix is baseMatrix, which fits the drawable into the view, followed by zoomMatrix, which
 * holds the user's zoom and pan. Every change to zoomMatrix passes through setBounds and then
 * updateMatrix. onTouchEvent feeds InitialTouchHolder, then the tap detector, and the scale
 * detector only when the tap detector returns false. It also tells the parent whether it may
 * intercept touches for paging.
 */
package fi.selbenix.maggio.library.news.photogallery

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.OverScroller
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

/**
 * Every constructor calls initView, so the detectors and scroller exist before any touch arrives.
 */
class ZoomImageView : AppCompatImageView {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    companion object {

        /**
         * Duration in milliseconds shared by the zoom and pan animations.
         */
        private const val VALUE_ANIMATOR_DURATION = 300L

        /**
         * Zoom factors are relative to the fitted baseMatrix, so 1 means the whole image fits the
         * view; setScaleAbsolute clamps its targets to the range 1 to 5.
         */
        const val MIN_SCALE = 1.0f
        const val MID_SCALE = 3.0f
        const val MAX_SCALE = 5.0f

    }

    private val textPaint: Paint = Paint()
    private val zoomMatrix = Matrix()
    private val baseMatrix = Matrix()
    /**
     * Image bounds in view coordinates, captured on down and on fling; onScroll and onFling
     * compare edges against this snapshot.
     */
    private val preEventImgRect = RectF()
    /**
     * Shared buffer: each values() call overwrites it, so read the wanted element before the next
     * call.
     */
    private val matrixValues = FloatArray(9)
    private val zoomInterpolator = AccelerateDecelerateInterpolator()
    private val initialTouchHolder = InitialTouchHolder()
    private var zoomAnimator: ValueAnimator? = null
    private var panAnimator: ValueAnimator? = null
    private lateinit var scroller: OverScroller
    private lateinit var scaleDetector: ScaleGestureDetector
    private lateinit var tapDetector: GestureDetector
    private var logText = ""
    /**
     * Start value for the next zoom animation; callers set it just before setScaleAbsolute.
     */
    private var oldScale = MIN_SCALE
    /**
     * At construction these sizes are usually zero; onLayout recomputes them from the real bounds.
     */
    private var viewWidth: Int = right - left - paddingLeft - paddingRight
    private var viewHeight: Int = bottom - top - paddingTop - paddingBottom
    private var touchSlop = 0f
    /**
     * True while a vertical swipe to dismiss is being dragged or animated back; setBounds then
     * skips vertical centering so the image can move off centre.
     */
    private var handlingDismiss = false
    /**
     * Click listeners are kept here and fired from the gesture detector instead of the view's own
     * click handling.
     */
    private var onClickListener: OnClickListener? = null
    private var onLongClickListener: OnLongClickListener? = null

    var debugInfoVisible = false
    var disallowPagingWhenZoomed = false
    var swipeToDismissEnabled = false
    var onDismiss: () -> Unit = {}
    var onDrawableLoaded: () -> Unit = {}
    /**
     * Receives the vertical offset divided by dismissThreshold, e.g. 0.5 halfway to the threshold;
     * during a drag it can exceed 1.
     */
    var dismissProgressListener: (Float) -> Unit = {}

    // Reads the matrix into the shared value buffer and returns it.
    private fun Matrix.values(): FloatArray {
        getValues(matrixValues)
        return matrixValues
    }

    private fun initView() {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop.toFloat()

        initTextPaint()

        // MATRIX scale type is needed for imageMatrix to take effect.
        scaleType = ScaleType.MATRIX

        scaleDetector = ScaleGestureDetector(context, scaleListener)

        scroller = OverScroller(context, DecelerateInterpolator())

        tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                // Any new touch stops a running fling or pan animation and records where the image
                // is now; onScroll measures the edges from this rect.
                removeCallbacks(flingRunnable)
                scroller.forceFinished(true)
                displayRect?.also { preEventImgRect.set(it) }
                panAnimator?.removeAllUpdateListeners()
                panAnimator?.cancel()
                return true
            }

            // Only an exact scale of 1 zooms in to MID_SCALE; any other scale, such as 2.3,
            // animates back to 1.
            override fun onDoubleTap(event: MotionEvent): Boolean {
                oldScale = zoomMatrix.values()[Matrix.MSCALE_X]
                val targetScale = if (zoomMatrix.values()[Matrix.MSCALE_X] == MIN_SCALE) MID_SCALE else MIN_SCALE
                setScaleAbsolute(targetScale, event.x, event.y)
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                onClickListener?.onClick(this@ZoomImageView)
                return true
            }

            override fun onLongPress(event: MotionEvent) {
                onLongClickListener?.onLongClick(this@ZoomImageView)
            }

            // The scroller works in scroll coordinates, where the offset into the image is minus
            // its left edge. Example: a 3000 px wide image in a 1000 px view with left at -500
            // starts at 500 with range 0 to 2000. Velocities are negated because a finger moving
            // right scrolls toward smaller offsets.
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (currentZoom <= MIN_SCALE) return false

                displayRect?.also { preEventImgRect.set(it) }
                val maxX = (preEventImgRect.width() - viewWidth).toInt()
                val maxY = (preEventImgRect.height() - viewHeight).toInt()

                flingRunnable.lastX = -preEventImgRect.left
                flingRunnable.lastY = -preEventImgRect.top

                scroller.fling(flingRunnable.lastX.toInt(), flingRunnable.lastY.toInt(), -velocityX.toInt(), -velocityY.toInt(), 0, maxX, 0, maxY)

                postOnAnimation(flingRunnable)

                return true
            }

            // distanceX and distanceY are the previous position minus the current one, so a
            // positive value means the finger moved left or up; panImage negates them.
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (scaleDetector.isInProgress) {
                    handlingDismiss = false
                    return false
                }

                val absDx = abs(distanceX)
                val absDy = abs(distanceY)
                val isZoomed = zoomMatrix.values()[Matrix.MSCALE_X] > MIN_SCALE

                if (isZoomed) {
                    panImage(distanceX, distanceY, false)
                } else {
                    // Vertical movement since the first down stays within touch slop; once a
                    // dismiss has started the slop no longer blocks the drag.
                    val isInsideSlop = initialTouchHolder.initialTouch?.y?.let { abs(it - e2.y) < touchSlop && !handlingDismiss } ?: false
                    if (swipeToDismissEnabled && absDy > absDx && !isInsideSlop) {
                        handlingDismiss = true
                        panImage(0f, distanceY, false)
                        dismissProgressListener.invoke(abs(zoomMatrix.values()[Matrix.MTRANS_Y]) / dismissThreshold)
                    }
                }

                // The parent may take the gesture when the image edge already meets the view edge
                // in the drag direction. Example: the finger moves left and the right edge equals
                // viewWidth, so the image cannot move further and paging may proceed.
                var intercepting = isZoomed
                if (!disallowPagingWhenZoomed) {
                    if (handlingDismiss) {
                        intercepting = true
                    } else if (if (absDx > absDy) {
                            distanceX > 0 && preEventImgRect.right == viewWidth.toFloat() || distanceX < 0 && preEventImgRect.left == 0f
                        } else {
                            distanceY > 0 && preEventImgRect.bottom == viewHeight.toFloat() || distanceY < 0 && preEventImgRect.top == 0f
                        }
                    ) {
                        intercepting = false
                    }
                }

                parent?.requestDisallowInterceptTouchEvent(intercepting)

                // Reports the event as consumed only once this step exceeds touch slop on either
                // axis.
                return absDx > touchSlop || absDy > touchSlop
            }
        })
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /**
         * scaleFactor is relative to the previous scale event and is multiplied into zoomMatrix by
         * postScale.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            return if (!detector.scaleFactor.isNaN() && !detector.scaleFactor.isInfinite()) {

                // Further growth is refused only once the scale is already above MAX_SCALE;
                // shrinking is always allowed.
                if (zoomMatrix.values()[Matrix.MSCALE_X] > MAX_SCALE && detector.scaleFactor > 1) return false

                oldScale = zoomMatrix.values()[Matrix.MSCALE_X]
                setScale(detector.scaleFactor, detector.focusX, detector.focusY)

                true
            } else {
                false
            }
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            oldScale = zoomMatrix.values()[Matrix.MSCALE_X]

            // A pinch that ends below 1 animates back to 1 around the last focus point.
            if (zoomMatrix.values()[Matrix.MSCALE_X] < MIN_SCALE) setScaleAbsolute(MIN_SCALE, detector.focusX, detector.focusY)
        }

    }
    private val scaleListener = ScaleListener()

    /**
     * Each frame advances the scroller and pans by the change in scroll position; a rise in scroll
     * offset moves the image left because panImage translates by minus the step. It stops
     * reposting once the scroller finishes, and onDown removes it.
     */
    private val flingRunnable = object : Runnable {
        var lastX = 0f
        var lastY = 0f

        override fun run() {
            if (scroller.isFinished || !scroller.computeScrollOffset()) return

            val newX = scroller.currX.toFloat()
            val newY = scroller.currY.toFloat()

            panImage(newX - lastX, newY - lastY, false)

            lastX = newX
            lastY = newY

            postOnAnimation(this)
        }
    }

    /**
     * Reuses one RectF, mapping the drawable's intrinsic bounds through drawMatrix to get the
     * image rect on screen; null when there is no drawable. The next read overwrites the result.
     */
    private val displayRect: RectF? = RectF()
        get() {
            val d = drawable ?: return null
            field?.set(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
            drawMatrix.mapRect(field)
            return field
        }

    private fun cancelAnimation() {
        zoomAnimator?.removeAllUpdateListeners()
        zoomAnimator?.cancel()
    }

    /**
     * Applies a relative factor around the focus point, then keeps the image within bounds and
     * pushes the matrix.
     */
    private fun setZoom(scale: Float, focusX: Float, focusY: Float) {
        zoomMatrix.postScale(scale, scale, focusX, focusY)
        setBounds()
        updateMatrix(drawMatrix)
    }

    private fun setScale(scale: Float, focusX: Float, focusY: Float) {
        setZoom(scale, focusX, focusY)
    }

    /**
     * Animates from oldScale to the clamped target, cancelling any zoom animation still running.
     */
    private fun setScaleAbsolute(scale: Float, focusX: Float, focusY: Float) {
        var newScale = scale
        if (newScale > MAX_SCALE) {
            newScale = MAX_SCALE
        } else if (newScale < MIN_SCALE) {
            newScale = MIN_SCALE
        }
        cancelAnimation()
        animateZoom(oldScale, newScale, focusX, focusY)
    }

    /**
     * With absolute set, setTranslate replaces the whole zoomMatrix with a pure translation,
     * dropping any scale; otherwise the step is added to the current matrix.
     */
    private fun panImage(dx: Float, dy: Float, absolute: Boolean) {
        if (absolute) zoomMatrix.setTranslate(dx, dy) else zoomMatrix.postTranslate(-dx, -dy)

        setBounds()
        updateMatrix(drawMatrix)
    }

    private fun updateMatrix(matrix: Matrix) {
        logText = "tX: " + currentTransX + " tY: " + currentTransY + " Scale: " + currentScale
        imageMatrix = matrix
    }

    /**
     * Rebuilt on every read into one instance, so each read reflects the current baseMatrix and
     * zoomMatrix.
     */
    private val drawMatrix: Matrix = Matrix()
        get() {
            field.set(baseMatrix)
            field.postConcat(zoomMatrix)
            return field
        }

    /*  * Bounds  */

    private fun setBounds() {
        val rect = displayRect ?: return

        val height = rect.height()
        val width = rect.width()

        val viewH = viewHeight.toFloat()
        var deltaX = 0f
        var deltaY = 0f

        if (height <= viewH) {
            if (!handlingDismiss) {
                deltaY = (viewH - height) / 2 - rect.top
            }
        } else if (rect.top > 0) {
            deltaY = -rect.top
        } else if (rect.bottom < viewH) {
            deltaY = viewH - rect.bottom
        }

        val viewW = viewWidth.toFloat()
        when {
            width <= viewW -> deltaX = (viewW - width) / 2 - rect.left
            rect.left > 0 -> deltaX = -rect.left
            rect.right < viewW -> deltaX = viewW - rect.right
        }

        zoomMatrix.postTranslate(deltaX, deltaY)
    }

    /**
     * Fits the drawable into the view at its centre, then animates zoom to 1 around the view
     * centre. With no drawable, the source rect is empty.
     */
    fun resetZoom() {
        val imgDrawable = RectF(0f, 0f, drawable?.intrinsicWidth?.toFloat() ?: 0f, drawable?.intrinsicHeight?.toFloat() ?: 0f)
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())

        baseMatrix.setRectToRect(imgDrawable, viewRect, Matrix.ScaleToFit.CENTER)
        setScaleAbsolute(MIN_SCALE, viewWidth.toFloat() / 2, viewHeight.toFloat() / 2)
        imageMatrix = baseMatrix
    }

    private val currentScale: Float
        get() = zoomMatrix.values()[Matrix.MSCALE_X]

    /**
     * Setting animates from the current scale to the clamped value around the view centre.
     */
    var currentZoom: Float
        get() = zoomMatrix.values()[Matrix.MSCALE_X]
        set(scale) {
            oldScale = zoomMatrix.values()[Matrix.MSCALE_X]
            setScaleAbsolute(scale, (viewWidth.toFloat() / 2), (viewHeight.toFloat() / 2))
        }

    private val drawableHeight: Int
        get() {
            val d = drawable
            return d?.intrinsicHeight ?: 0
        }

    private val drawableWidth: Int
        get() {
            val d = drawable
            return d?.intrinsicWidth ?: 0
        }

    private val currentTransY: Float
        get() = zoomMatrix.values()[Matrix.MTRANS_Y]

    private val currentTransX: Float
        get() = zoomMatrix.values()[Matrix.MTRANS_X]

    private fun initTextPaint() {
        textPaint.color = Color.WHITE
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = 40f
    }

    /**
     * One fifth of the view height, e.g. 400 px of drag in a 2000 px tall view.
     */
    private val dismissThreshold: Float
        get() = viewHeight / 5f

    private val dismissProgress: Float
        get() = abs(currentTransY) / dismissThreshold

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (debugInfoVisible) {
            canvas.drawText(logText, 10f, (height - 10).toFloat(), textPaint)
            canvas.drawText(displayRect?.let { "Drawable: $it" } ?: "", 10f, 40f, textPaint)
        }
    }

    /**
     * The zoom resets only when the bounds changed.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        viewWidth = right - left - paddingLeft - paddingRight
        viewHeight = bottom - top - paddingTop - paddingBottom

        if (changed) resetZoom()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Computed before this event is handled, so it reflects the state left by earlier events.
        val disallowParentInterceptTouchEvent = currentScale > MIN_SCALE || scaleDetector.isInProgress || handlingDismiss

        // On release during a dismiss drag: past the threshold the view is dismissed, otherwise it
        // animates back to 0.
        if (event.action == MotionEvent.ACTION_UP && handlingDismiss) {
            if (abs(currentTransY) > dismissThreshold) {
                onDismiss.invoke()
            } else {
                animatePan(0f, currentTransY, 0f, 0f, abs(currentTransY) / dismissThreshold)
            }
        }

        initialTouchHolder.onEvent(event)

        parent?.requestDisallowInterceptTouchEvent(disallowParentInterceptTouchEvent)

        // The scale detector only sees events that the tap detector returns false for.
        if (!tapDetector.onTouchEvent(event)) scaleDetector.onTouchEvent(event)

        return true
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)

        // The lateinit check skips calls made before initView has run, such as from the superclass
        // constructor.
        if (drawable != null && ::tapDetector.isInitialized) {
            onDrawableLoaded.invoke()
            resetZoom()
            // zoomMatrix is cleared after resetZoom so the new image starts from the plain fitted
            // matrix.
            zoomMatrix.reset()
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        onClickListener = l
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        onLongClickListener = l
    }

    @TargetApi(11)
    private fun animatePan(startX: Float, startY: Float, endX: Float, endY: Float, dismissProgress: Float?) {
        val panAnimator = ValueAnimator.ofFloat(startX, startY, endX, endY)
        panAnimator.duration = VALUE_ANIMATOR_DURATION
        panAnimator.addUpdateListener { animator ->
            panImage(startX - animator.animatedFraction * (startX - endX), startY - animator.animatedFraction * (startY - endY), true)
            dismissProgress?.takeIf { 1f - animator.animatedFraction < it }?.also {
                dismissProgressListener.invoke(1f - animator.animatedFraction)
            }
        }

        panAnimator.interpolator = zoomInterpolator
        panAnimator.start()
        // A cancel snaps the translation to zero and clears the dismiss flag; the next listener
        // clears the flag when the animation ends normally.
        panAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                panImage(0f, 0f, true)
                handlingDismiss = false
            }
        })
        panAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                handlingDismiss = false
            }
            override fun onAnimationCancel(animation: Animator) {}
        })

        // Stored so that onDown can cancel it.
        this.panAnimator = panAnimator
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun animateZoom(startScale: Float, endScale: Float, focusX: Float, focusY: Float) {
        val zoomAnimator = ValueAnimator.ofFloat(startScale, endScale)
        zoomAnimator.duration = VALUE_ANIMATOR_DURATION
        zoomAnimator.addUpdateListener {
            setZoom((it.animatedValue as Float) / currentScale, focusX, focusY)
        }

        zoomAnimator.interpolator = zoomInterpolator
        zoomAnimator.start()

        this.zoomAnimator = zoomAnimator
    }

    /**
     * Keeps the point of a gesture's first ACTION_DOWN until UP or CANCEL; onScroll measures the
     * touch slop from it. action is compared whole, so pointer down and up actions do not match.
     */
    class InitialTouchHolder {

        var initialTouch: Point? = null

        fun onEvent(event: MotionEvent) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (initialTouch == null) {
                        initialTouch = Point(event.x.toInt(), event.y.toInt())
                    }
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    initialTouch = null
                }
            }
        }
    }
}
