/*
 * Draws a text node's prebuilt layout and finds the tap targets of the span under a point. setText
 * builds the layout for a given width, stores the vertical alignment and asks for a redraw. onDraw
 * and tapTargetsAt both offset by textTop, so what is drawn and what is hit tested line up.
 * prepareForReuse drops the layout and the tap targets, so a pooled view draws nothing until its
 * next setText.
 */
package fi.selbenix.maggio.library.n4k

import android.content.Context
import android.graphics.Canvas
import android.text.Spanned
import android.view.View

/**
 * Draws a News4000 text node: its spans laid out to the node's width, placed vertically by the
 * node's alignment (leading is the top, trailing the bottom).
 */
class News4000TextView(context: Context) : View(context), News4000TapTargetCarrying {
    private var tapTargetList: List<News4000TapTarget> = emptyList()
    private var textLayout: News4000TextLayout? = null
    private var verticalAlignment = News4000Alignment.CENTER

    override fun getTapTargets(): List<News4000TapTarget> = tapTargetList

    override fun setTapTargets(tapTargets: List<News4000TapTarget>) {
        tapTargetList = tapTargets
    }

    fun setText(
        text: News4000Text,
        verticalAlignment: News4000Alignment,
        fonts: News4000Fonts,
        scale: News4000Scale,
        width: Double,
    ) {
        this.verticalAlignment = verticalAlignment
        // maxLines is read from the first span's style only. It is 0 when there are no spans or
        // when that span sets no line limit.
        textLayout = News4000TextLayout.create(
            text = text,
            constraintWidth = width,
            maxLines = text.spans.firstOrNull()?.style?.lineLimit ?: 0,
            fonts = fonts,
            scale = scale,
            highContrast = news4000IsDarkMode(context),
        )
        // Screen readers get the texts of all spans joined with no separator.
        contentDescription = text.spans.joinToString("") { it.text }
        invalidate()
    }

    /** The tap targets of the text span under the point, in this view's coordinates. */
    fun tapTargetsAt(x: Float, y: Float): List<News4000TapTarget> {
        val layout = textLayout?.layout ?: return emptyList()
        val text = layout.text as? Spanned ?: return emptyList()
        // A point above or below the laid-out text, or to either side of a line's extent, hits no
        // span. news4000TapTargets then falls back to the whole view's targets.
        val localY = (y - textTop()).toInt()
        if (localY < 0 || localY >= layout.height) return emptyList()
        val line = layout.getLineForVertical(localY)
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return emptyList()
        val offset = layout.getOffsetForHorizontal(line, x)
        return text.getSpans(offset, offset, News4000TapTargetSpan::class.java)
            .flatMap { it.tapTargets }
    }

    fun prepareForReuse() {
        resetNodeStyle(this)
        tapTargetList = emptyList()
        textLayout = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val layout = textLayout?.layout ?: return
        canvas.save()
        canvas.translate(0f, textTop())
        layout.draw(canvas)
        canvas.restore()
    }

    /** The text's top edge in this view. */
    private fun textTop(): Float {
        // Example: a view 100 px high with a 40 px layout leaves 60 free, so CENTER puts the top
        // at 30 and TRAILING at 60. When the text is taller than the view, free is negative and
        // the text extends upward.
        val free = (height - (textLayout?.layout?.height ?: 0)).toFloat()
        return when (verticalAlignment) {
            News4000Alignment.LEADING -> 0f
            News4000Alignment.CENTER -> free / 2f
            News4000Alignment.TRAILING -> free
        }
    }
}
