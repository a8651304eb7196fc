/*
 * Builds one tab view for each page once both a title provider and a view pager are set, and holds
 * the tabs in a TabStrip inside the scroll view. As the pager scrolls, the strip's indicator moves
 * between tabs by the fraction scrolled. When a page is selected, every tab is restyled from the
 * theme and the selected tab is scrolled toward the middle. Every pager event is then forwarded to
 * a single external listener. setTheme may be called before or after the tabs exist, because it
 * applies the selection again whenever a pager is set.
 */
package fi.selbenix.maggio.library.ui.tabs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener
import fi.selbenix.maggio.library.ui.view.styles.TextViewStyle

/**
 * A horizontally scrolling strip with one tab a page of the view pager. A tap on a tab selects its
 * page, a tap on the selected tab asks for a scroll to the top, and the selected tab is underlined
 * with the theme's indicator.
 */
class SlidingTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : HorizontalScrollView(context, attrs), TabNavigator {
    /**
     * The scroll view's only child; every tab view lives in it.
     */
    private val strip = TabStrip(context)
    private var theme: TabNavigatorTheme? = null
    private var tabTitleProvider: TabTitleProvider? = null
    private var viewPager: ViewPager? = null
    private var externalListener: ViewPager.OnPageChangeListener? = null
    private var tapToScrollToTopListener: TapToScrollToTopListener? = null

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            strip.onScrolled(position, positionOffset)
            externalListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            updateSelection(position)
            externalListener?.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            externalListener?.onPageScrollStateChanged(state)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        // Lets a strip narrower than the view stretch to the view's full width.
        isFillViewport = true
        addView(strip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    override fun setTheme(theme: TabNavigatorTheme) {
        this.theme = theme
        setBackgroundColor(theme.backgroundColor)
        // The indicator is drawn at the strip's bottom edge, inside this bottom padding.
        strip.setPadding(0, dp(theme.topPaddingDp), 0, dp(theme.bottomPaddingDp))
        strip.indicatorPaint.color = theme.indicatorColor
        strip.indicatorBackgroundPaint.color = theme.indicatorBackgroundColor
        strip.indicatorHeight = dp(theme.indicatorHeightDP)
        // Restyles existing tabs at once. Without a pager, the theme takes effect at the next
        // populateTabs.
        viewPager?.let { updateSelection(it.currentItem) }
    }

    override fun setTabTitleProvider(tabTitleProvider: TabTitleProvider) {
        this.tabTitleProvider = tabTitleProvider
        populateTabs()
    }

    override fun setViewPager(viewPager: ViewPager) {
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageChangeListener)
        populateTabs()
    }

    override fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        externalListener = listener
    }

    override fun setTapToScrollToTopListener(tapToScrollToTopListener: TapToScrollToTopListener) {
        this.tapToScrollToTopListener = tapToScrollToTopListener
    }

    private fun populateTabs() {
        // Clears the strip first, so a call with a missing provider or pager leaves it empty.
        strip.removeAllViews()
        val provider = tabTitleProvider ?: return
        val viewPager = viewPager ?: return
        for (position in 0 until provider.getCount()) {
            // The provider may supply its own view. Only a TextView gets the title text and
            // centering; any other view gets just the description, padding and click handling.
            val tabView = provider.getTitleView(position) ?: TextView(context)
            (tabView as? TextView)?.apply {
                text = provider.getTitle(position)
                gravity = Gravity.CENTER
                isAllCaps = false
            }
            tabView.contentDescription = provider.getTitle(position)
            val padding = dp(TAB_HORIZONTAL_PADDING_DP)
            tabView.setPadding(padding, tabView.paddingTop, padding, tabView.paddingBottom)
            // Uses the pager captured when the tabs were built. A tap on the current tab asks for
            // a scroll to the top instead of selecting the page again.
            tabView.setOnClickListener {
                if (viewPager.currentItem == position) {
                    tapToScrollToTopListener?.onTapToScrollToTop()
                } else {
                    viewPager.currentItem = position
                }
            }
            strip.addView(tabView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
        updateSelection(viewPager.currentItem)
    }

    private fun updateSelection(position: Int) {
        for (index in 0 until strip.childCount) {
            val tabView = strip.getChildAt(index)
            tabView.isSelected = index == position
            // Without a theme, the selected state still changes but no text style is applied.
            val style = theme?.let { if (index == position) it.selectedTitleStyle else it.unselectedTitleStyle }
            if (tabView is TextView && style != null) applyStyle(tabView, style)
        }
        // Places the indicator fully under the selected tab, with no offset.
        strip.onScrolled(position, 0f)
        // Posted so the scroll happens on a later pass through the message queue. The target
        // centers the tab: a 100px tab at left 400 in a 300px view gives 400 - (300 - 100) / 2 =
        // 300.
        strip.getChildAt(position)?.let { selected ->
            post { smoothScrollTo(selected.left - (width - selected.width) / 2, 0) }
        }
    }

    private fun applyStyle(textView: TextView, style: TextViewStyle) {
        textView.typeface = style.typeface
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSP)
        textView.setTextColor(style.color(context))
    }

    /**
     * Truncates toward zero: 16 dp at density 2.625 is 42, and 1 dp at density 0.75 becomes 0.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /** The row of tabs, which draws the indicator under the selected one. */
    private class TabStrip(context: Context) : LinearLayout(context) {
        val indicatorPaint = Paint()
        // Color 0 is transparent, so the full-width background bar is invisible until the theme
        // sets a color.
        val indicatorBackgroundPaint = Paint().apply { color = 0 }
        var indicatorHeight = 0
        private var position = 0
        private var offset = 0f

        init {
            orientation = HORIZONTAL
            // LinearLayout skips onDraw by default; this turns it on so the indicator is drawn.
            setWillNotDraw(false)
        }

        fun onScrolled(position: Int, offset: Float) {
            this.position = position
            this.offset = offset
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Nothing is drawn when there is no tab at the position or the indicator height is
            // zero or less.
            val selected: View = getChildAt(position) ?: return
            if (indicatorHeight <= 0) return
            var left = selected.left.toFloat()
            var right = selected.right.toFloat()
            val next = getChildAt(position + 1)
            // Moves both edges toward the next tab. With offset 0.25, a tab spanning 0–100 and a
            // next tab spanning 100–250 give an indicator from 25 to 137.5.
            if (offset > 0f && next != null) {
                left += (next.left - left) * offset
                right += (next.right - right) * offset
            }
            val top = (height - indicatorHeight).toFloat()
            // The background bar spans the whole strip width, and the indicator is then painted
            // over it.
            canvas.drawRect(0f, top, width.toFloat(), height.toFloat(), indicatorBackgroundPaint)
            canvas.drawRect(left, top, right, height.toFloat(), indicatorPaint)
        }
    }

    private companion object {
        const val TAB_HORIZONTAL_PADDING_DP = 16
    }
}
