/*
 * Draws a crossword grid from a PuzzleViewModel and collects typing through a hidden, 1×1
 * PuzzleBoxTextView. Box rects are in parent coordinates. Taps are shifted into that space and
 * matched to a box, which is reported to the listener before the keyboard opens. Typed text goes
 * through the watcher to the listener together with the active box id. The host then calls update
 * with a new model, which resyncs the hidden field and redraws.
 */
package fi.selbenix.editions.reader.crosswords

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.text.InputFilter
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.geometry.Offset
import fi.selbenix.common.utils.AndroidVersionUtils
import java.lang.ref.WeakReference

@SuppressLint("ClickableViewAccessibility,ViewConstructor")
class PuzzleView(context: Context, viewModel: PuzzleViewModel, hasSetting: Boolean = true) : ViewGroup(context) {
    /**
     * Shared by every box in onDraw, so colour, size and typeface are set again for each box.
     */
    private val paint = Paint()
    /**
     * Reused for each letter's measured bounds to avoid allocating during drawing.
     */
    private val textBoxBounds = Rect()
    /**
     * Weight 400 is the regular weight, so both branches give a plain face.
     */
    private val typeFace = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Typeface.create(Typeface.DEFAULT, 400, false)
    } else {
        Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
    }
    private var viewModel: PuzzleViewModel = viewModel
    private val editText: PuzzleBoxTextView
    private val textWatcher: PuzzleViewTextWatcher

    init {
        setBackgroundColor(this.viewModel.backgroundColor)

        editText = PuzzleBoxTextView(context, object : PuzzleBoxTextView.PuzzleBoxTextViewListener {
            override fun goBack() {
                puzzleViewListener?.get()?.goBack()
            }

            override fun switchOrientation() {
                puzzleViewListener?.get()?.switchOrientation()
            }

            override fun clearFocus() {
                puzzleViewListener?.get()?.clearFocus()
            }
        }).also {
            it.background = null
            it.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            // Typed text is upper-cased and limited to two characters before the watcher sees it.
            it.filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(2), AlphaNumericInputFilter())
            it.setTextColor(Color.BLACK)
            it.isFocusable = true
            it.setPadding(0, 0, 0, 0)
        }

        // Reports nothing when the model has no active box.
        textWatcher = PuzzleViewTextWatcher(editText) { text ->
            this@PuzzleView.viewModel.activeBoxView?.id?.also { id ->
                puzzleViewListener?.get()?.charChanged(id, text)
            }
        }
        editText.addTextChangedListener(textWatcher)
        addView(editText)

        // Without the setting, the host routes taps in through handleTap instead.
        if (hasSetting) setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Adding the view's left and top turns view-local touch points into the parent
                // coordinates the box rects use.
                tapAt((event.x + left).toInt(), (event.y + top).toInt())
            }
            // Consumes every touch event, not only ACTION_UP.
            true
        }
    }

    /**
     * The first box whose rect holds the point wins; a point outside every box does nothing and
     * leaves the keyboard closed.
     */
    private fun tapAt(x: Int, y: Int) {
        for (boxViewModel in this.viewModel.boxViewModels.values) {
            if (boxViewModel.rect.contains(x, y)) {
                puzzleViewListener?.get()?.boxTapped(boxViewModel.id)
                showKeyboard()
                break
            }
        }
    }

    /** Whether a point in parent coordinates falls within this puzzle. */
    @JvmName("containsPoint")
    fun containsPoint(point: Offset): Boolean = viewModel.rect.contains(point.x.toInt(), point.y.toInt())

    /** A tap at a point in parent coordinates, as the host reports it. */
    @JvmName("handleTap")
    fun handleTap(point: Offset) = tapAt(point.x.toInt(), point.y.toInt())

    private fun showKeyboard() {
        editText.requestFocus()
        val inputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
    }

    private var isFlashing: Boolean = false

    /**
     * isFlashing turns true at once but false only when the animation ends. The animation starts
     * after 300 ms and runs 300 ms in and 300 ms back, so boxes stay highlighted for about 900 ms.
     */
    fun flash() {
        isFlashing = true
        AndroidVersionUtils.currentLooperHandler().postDelayed({
            val fadeOutAnimation = AlphaAnimation(0f, 1f).apply {
                duration = 300
                repeatMode = ValueAnimator.REVERSE
                repeatCount = 1
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        isFlashing = false
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                })
            }
            startAnimation(fadeOutAnimation)
        }, 300)
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        for (boxViewModel in viewModel.boxViewModels.values) {
            if (isFlashing) {
                // While flashing, every box uses this one colour in place of its own background.
                paint.color = 0x80FFFF00.toInt()
            } else {
                paint.color = boxViewModel.backgroundColor
            }
            boxViewModel.rect.let {
                // Subtracting this view's left and top maps parent-coordinate rects into canvas
                // space.
                canvas.drawRect(
                    (it.left - left).toFloat(),
                    (it.top - top).toFloat(),
                    (it.right - left).toFloat(),
                    (it.bottom - top).toFloat(),
                    paint
                )

                val boxWidth = it.right - it.left
                val boxHeight = it.bottom - it.top
                paint.color = Color.BLACK
                // A 40 px tall box gets 28 px text.
                paint.textSize = boxHeight * 0.7f
                paint.typeface = typeFace

                val letter = boxViewModel.char
                paint.getTextBounds(letter, 0, letter.length, textBoxBounds)
                // For a 40 px wide box and a 20 px wide glyph, the offset is 10, which centres it.
                val widthOffset = ((boxWidth - textBoxBounds.width()) / 2.0)
                val heightOffset = ((boxHeight - textBoxBounds.height()) / 2.0)

                // The baseline sits heightOffset above the box bottom: a 40 px box and 20 px text
                // bounds put it 30 px below the box top.
                canvas.drawText(
                    letter,
                    (it.left - left + widthOffset).toFloat(),
                    (it.top - top + boxHeight - heightOffset).toFloat(),
                    paint
                )
            }
        }
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Only the hidden field is placed, at 1×1 in the corner, so it can take focus and input
        // without showing.
        editText.layout(0, 0, 1, 1)
    }

    /**
     * Weak, so the view does not keep its listener alive; once it is collected, callbacks are
     * dropped.
     */
    private var puzzleViewListener: WeakReference<PuzzleViewListener>? = null

    fun setListener(listener: PuzzleViewListener) {
        puzzleViewListener = WeakReference<PuzzleViewListener>(listener)
    }

    fun update(viewModel: PuzzleViewModel) {
        this.viewModel = viewModel

        viewModel.activeBoxView?.also {
            // The watcher is detached while the active box's stored char is written in, so this
            // sync is not reported back as typing.
            editText.removeTextChangedListener(textWatcher)
            editText.setText(it.char)
            editText.addTextChangedListener(textWatcher)

            showKeyboard()
            // The cursor goes after any existing text so the next key appends to it.
            editText.setSelection(editText.text.toString().length)
        }

        invalidate()
    }
}
