/*
 * Draws the view's text by hand, centered on the visible glyph bounds rather than on the font's
 * line metrics.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.TextView

/**
 * Centers the text to the exact center of the View
 */
class PerfectCenterTextView : TextView {
    private val textBounds = Rect()
    private var textString = ""

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * TextView's own drawing is skipped, and any transformation such as all caps is applied before
     * measuring. With width 200 and text bounds centered at x 40, drawing starts at x 60; the
     * baseline is offset by the bounds' vertical center in the same way.
     */
    override fun onDraw(canvas: Canvas) {
        val transformationMethod = transformationMethod
        if (transformationMethod != null) {
            textString = transformationMethod.getTransformation(text, this).toString()
        } else {
            textString = text.toString()
        }
        paint.getTextBounds(textString, 0, textString.length, textBounds)
        paint.color = currentTextColor
        canvas.drawText(textString, width / 2 - textBounds.exactCenterX(), height / 2 - textBounds.exactCenterY(), paint)
    }
}
