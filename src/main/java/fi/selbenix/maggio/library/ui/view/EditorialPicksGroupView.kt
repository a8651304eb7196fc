/*
 * Shows one editorial picks group as a title above a grid of tappable pick cards, with the grid's
 * column count derived from the available width. setEditorialPickGroup rebuilds the cards,
 * onMeasure recomputes columns and rows before each measure pass, and taps go to
 * clickItemListener.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.gridlayout.widget.GridLayout

import fi.kaleva.android.R
import fi.selbenix.common.Helpers
import fi.selbenix.maggio.library.editorialpicks.EditorialPick
import fi.selbenix.maggio.library.editorialpicks.EditorialPicksGroup
import fi.selbenix.maggio.library.ui.ImageLoading

import kotlin.math.ceil

// Custom class is needed for implementation of automatic calculation of views per row and rows count
class EditorialPicksGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(
    context,
    attrs,
    defStyle
) {
    /**
     * Null unless the inflated layout has children with these ids; every use goes through ?. so
     * binding then does nothing.
     */
    private var gridLayout: GridLayout? = null
    private var titleView: TextView? = null

    /**
     * Read at tap time, so it can be set after the cards are built.
     */
    var clickItemListener: ((EditorialPick) -> Unit)? = null

    private fun calculateColumnsAndRows(widthInPixels: Int, childCount: Int) {
        // At least two columns, plus one per further started 320 of the Helpers.convertPixelsToDp
        // width: 360 gives ceil(1.125) = 2, 700 gives 3.
        val columnsCount =
            Math.max(2, ceil((Helpers.convertPixelsToDp(context, widthInPixels.toFloat()) / 320.0f).toDouble()).toInt())
        // Enough rows for every child: 5 items in 2 columns gives ceil(2.5) = 3.
        val rowsCount = ceil(
            (childCount.toFloat() / columnsCount).toDouble()
        ).toFloat().toInt()
        gridLayout?.columnCount = columnsCount
        gridLayout?.rowCount = rowsCount
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = findViewById(R.id.m_group_separator_text)
        gridLayout = findViewById(R.id.m_editorial_picks_group_grid)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childCount = gridLayout?.childCount ?: 0
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Runs before super.onMeasure so the grid measures with counts fitting the width now
        // offered.
        calculateColumnsAndRows(width, childCount)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setEditorialPickGroup(editorialPicksGroup: EditorialPicksGroup) {
        titleView?.text = editorialPicksGroup.title
        gridLayout?.removeAllViews()
        // measuredWidth is 0 before the first layout, giving the two-column minimum until
        // onMeasure corrects it.
        calculateColumnsAndRows(measuredWidth, editorialPicksGroup.items.size)
        val inflater: LayoutInflater = LayoutInflater.from(context)
        editorialPicksGroup.items.forEachIndexed { i, editorialPick ->
            val view: View = inflater.inflate(
                R.layout.m_editorial_pick,
                gridLayout,
                false
            )
            val nameTextView: TextView = view.findViewById<TextView>(R.id.m_name)!!
            val imageView: ImageView = view.findViewById<ImageView>(R.id.m_image)!!
            nameTextView.text = editorialPick.headline
            ImageLoading.loadImageWithPlaceholders(editorialPick.imageUrl, imageView)
            view.setOnClickListener(OnClickListener { clickItemListener?.invoke(editorialPick) })
            // Index i keeps cards in the group's item order.
            gridLayout?.addView(view, i)
        }
    }
}
