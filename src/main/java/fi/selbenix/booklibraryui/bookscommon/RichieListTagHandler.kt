package fi.selbenix.booklibraryui.bookscommon

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Editable
import android.text.Html
import android.text.Layout
import android.text.Spannable
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.LeadingMarginSpan
import kotlin.collections.ArrayDeque
import org.xml.sax.XMLReader

/**
 * Handles the custom list tags:
 *  - `<richie-ul>` / `<richie-li>`: unordered, bulleted with dots
 *  - `<richie-ol>` / `<richie-li>`: ordered, numbered
 *
 * Handles two challenges:
 * 1. Nested lists:
 *    `<li>item <ul><li>nested</li></ul></li>`
 *    => item content ends before the nested list.
 * 2. Ordered list counters are applied retroactively in handleTag close via [OrderedListMarginSpan].
 */
internal class RichieListTagHandler(
    private val indentPx: Int,
    private val bulletGapPx: Int,
) : Html.TagHandler {

    /** Tracks the current list type and, for ordered lists, the running item counter. */
    sealed class ListType {
        object Unordered : ListType()

        class Ordered(var counter: Int = 0) : ListType()
    }

    /**
     * Tracks state for a single list item.
     * @param start Where the item's content begins in the output.
     */
    class ItemFrame(val start: Int) {
        var ownContentEnd = -1
    }

    private val listStack = ArrayDeque<ListType>()
    private val itemStack = ArrayDeque<ItemFrame>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
        // Matching ignores case. Any other tag passes through this handler untouched.
        when (tag.lowercase()) {
            "richie-ul" -> handleListTag(opening, output) { ListType.Unordered }
            "richie-ol" -> handleListTag(opening, output) { ListType.Ordered() }
            "richie-li" -> handleItemTag(opening, output)
        }
    }

    /** Opening `<li>` starts a new item frame; closing `</li>` applies the item's margin spans. */
    private fun handleItemTag(opening: Boolean, output: Editable) {
        if (opening) {
            // Starts the item on its own line so its spans begin at a line start.
            ensureNewline(output)
            itemStack.addLast(ItemFrame(start = output.length))
            (listStack.lastOrNull() as? ListType.Ordered)?.let { it.counter++ }
        } else {
            // A stray closing tag with no open item is ignored.
            if (itemStack.isNotEmpty()) {
                val frame = itemStack.removeLast()
                // This runs before contentEnd is read, so an item without a nested list covers its
                // trailing blank line.
                ensureBlankLine(output)

                // With a nested list, only the text before that list gets this item's margin. Text
                // after the nested list gets none.
                val contentEnd = if (frame.ownContentEnd >= 0) frame.ownContentEnd else output.length

                // Empty items get no span.
                if (frame.start < contentEnd) {
                    // The frame is already popped here, so an item outside any list is simply
                    // dropped.
                    val listType = listStack.lastOrNull() ?: return
                    // Indent grows with depth. For example, with indentPx 40 a second-level list
                    // indents 80.
                    val indent = listStack.size * indentPx

                    when (listType) {
                        is ListType.Unordered -> {
                            output.setSpan(
                                LeadingMarginSpan.Standard(indent),
                                frame.start,
                                contentEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                            )
                            output.setSpan(
                                BulletSpan(bulletGapPx),
                                frame.start,
                                contentEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                            )
                        }
                        is ListType.Ordered -> {
                            // Adds the same width a BulletSpan reserves, so numbered text lines up
                            // with bulleted text at the same depth.
                            val standardMargin = BulletSpan(bulletGapPx).getLeadingMargin(true)

                            output.setSpan(
                                OrderedListMarginSpan(listType.counter, indent + standardMargin, bulletGapPx),
                                frame.start,
                                contentEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                            )
                        }
                    }
                }
            }
        }
    }

    /** Opening `<ul>`/`<ol>` — saves the parent item's own content end, then enters nested mode. */
    private fun handleListTag(opening: Boolean, output: Editable, createType: () -> ListType) {
        if (opening) {
            // Only the first nested list fixes the parent's content end. Later nested lists leave
            // it unchanged.
            itemStack.lastOrNull()?.let { parentItem ->
                if (parentItem.ownContentEnd < 0) {
                    ensureNewline(output)
                    parentItem.ownContentEnd = output.length
                }
            }
            ensureBlankLine(output)
            listStack.addLast(createType())
        } else {
            // A stray closing list tag is ignored.
            if (listStack.isNotEmpty()) {
                listStack.removeLast()
            }
            ensureBlankLine(output)
        }
    }

    private fun ensureNewline(output: Editable) {
        if (output.isNotEmpty() && !output.endsWith('\n')) {
            output.append('\n')
        }
    }

    /**
     * Makes output end in exactly "\n\n" when it lacks one: "a" becomes "a\n\n", "a\n" becomes
     * "a\n\n", and "a\n\n" is unchanged. Empty output is left empty so nothing opens with blank
     * lines.
     */
    private fun ensureBlankLine(output: Editable) {
        if (output.isEmpty()) return
        if (!output.endsWith('\n')) {
            output.append("\n\n")
        } else if (output.length < 2 || output[output.length - 2] != '\n') {
            output.append('\n')
        }
    }

    /**
     * Renders a custom ordered-list margin: "1.", "2.", "3."
     *
     * [getLeadingMargin] reports the full margin width ([totalMarginPx]) so the line
     * width accounts for the indent. The number is drawn right-aligned within that
     * margin, leaving [gapPx] before the text start.
     */
    class OrderedListMarginSpan(
        private val number: Int,
        private val totalMarginPx: Int,
        private val gapPx: Int,
    ) : LeadingMarginSpan {

        /**
         * Every line reports the full margin so wrapped lines align under the first.
         */
        override fun getLeadingMargin(first: Boolean): Int = totalMarginPx

        @Suppress("ParameterNumber", "LongParameterList")
        override fun drawLeadingMargin(
            canvas: Canvas,
            paint: Paint,
            x: Int,
            dir: Int,
            top: Int,
            baseline: Int,
            bottom: Int,
            text: CharSequence,
            start: Int,
            end: Int,
            first: Boolean,
            layout: Layout?,
        ) {
            if (!first) return

            // Only draw on the line where this span starts (skip merged successor items)
            val isFirstLineOfItem = text is Spanned && text.getSpanStart(this) == start
            if (!isFirstLineOfItem) return

            val label = "$number."
            val labelWidth = paint.measureText(label)

            // Right-align the label within the indent area, leaving gapPx before text
            val drawX = x + dir * (totalMarginPx - gapPx - labelWidth)
            // For example, with a margin of 60, a gap of 10 and a label width of 20, the label
            // starts 30 px from x. A dir of -1 mirrors this for right-to-left text.
            canvas.drawText(label, drawX, baseline.toFloat(), paint)
        }
    }
}
