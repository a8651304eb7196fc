package fi.selbenix.maggio.library.ui.config

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup

import androidx.core.graphics.ColorUtils

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.shape.EdgeTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RelativeCornerSize
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel

import fi.selbenix.common.Helpers
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.config.colors.AppColorScheme
import fi.selbenix.maggio.library.ui.config.colors.AppColorSchemeKt
import fi.selbenix.maggio.library.ui.config.colors.ElevationColorsKt

import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * The bottom tab bar's visual configuration: the resolved colors, tab title font and sizing,
 * and the bar's [style].
 *
 * The navigation bar takes one of two shapes, chosen by [style]:
 * - [NavigationBarStyle.PILL]: a floating, fully rounded pill sized to its items.
 * - [NavigationBarStyle.STANDARD]: a flat bar whose item layout follows the window width.
 */
class BottomTabBarConfiguration(
    val backgroundColor: ColorGroup,
    val activeColor: ColorGroup,
    val inactiveColor: ColorGroup,
    private val activeIndicatorColor: ColorGroup?,
    private val fontName: String?,
    val fontSize: Float,
    val separatorBarColor: ColorGroup?,
    val hideTitles: Boolean,
    val style: NavigationBarStyle,
) {

    constructor(
        backgroundColor: ColorGroup?,
        activeColor: ColorGroup?,
        inactiveColor: ColorGroup?,
        activeIndicatorColor: ColorGroup?,
        fontName: String?,
        fontSize: Float?,
        separatorBarColor: ColorGroup?,
        hideTitles: Boolean?,
        style: NavigationBarStyle,
        colorScheme: AppColorScheme?,
    ) : this(
        backgroundColor = backgroundColor ?: colorScheme?.surfaceContainer ?: BottomTabBarConfigurationKt.DEFAULT_BACKGROUND_COLOR,
        activeColor = activeColor ?: colorScheme?.primary ?: BottomTabBarConfigurationKt.DEFAULT_ACTIVE_COLOR,
        inactiveColor = inactiveColor ?: colorScheme?.onSurfaceVariant ?: BottomTabBarConfigurationKt.DEFAULT_INACTIVE_COLOR,
        activeIndicatorColor = activeIndicatorColor,
        fontName = fontName,
        fontSize = fontSize ?: 11.0f,
        separatorBarColor = separatorBarColor,
        hideTitles = hideTitles ?: false,
        style = style,
    )

    fun configureBottomTabBar(view: BottomNavigationView) {
        val context = view.context

        val activeTint = activeColor.colorForCurrentTheme(context)
        val itemColors = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked),
            ),
            intArrayOf(
                activeTint,
                inactiveColor.colorForCurrentTheme(context),
            ),
        )
        // Icons and titles share the active/inactive tint.
        view.itemIconTintList = itemColors
        view.itemTextColor = itemColors

        // Without an explicit indicator color, the container tone derived from the active color is
        // used.
        view.itemActiveIndicatorColor = ColorStateList.valueOf(
            (activeIndicatorColor ?: AppColorSchemeKt.containerColors(activeColor).container)
                .colorForCurrentTheme(context),
        )
        // Faint ripple in the active color.
        view.itemRippleColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(activeTint, 26))

        if (hideTitles) {
            // Only ever switches titles off. Otherwise the view's current label mode is kept.
            view.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_UNLABELED
        }

        when (style) {
            NavigationBarStyle.PILL -> configurePill(view)
            NavigationBarStyle.STANDARD -> configureStandard(view)
        }

        // Runs after the style setup so the width-dependent sizing is applied last.
        updateForWindowWidth(view)
    }

    /** Reflows the bar to the current window width; call on configuration change. */
    fun updateForWindowWidth(view: BottomNavigationView) {
        when (style) {
            NavigationBarStyle.PILL -> fitPillToItems(view)
            NavigationBarStyle.STANDARD -> layOutStandardItems(view)
        }
    }

    /**
     * Styles the bar as a floating, fully rounded pill with an elevation-tinted fill and an
     * optional 1dp outline in the separator color.
     */
    private fun configurePill(view: BottomNavigationView) {
        val context = view.context
        val elevation = view.resources.getDimension(
            R.dimen.m_floating_navigation_bar_elevation,
        )
        val fillColor = ElevationColorsKt.withElevationOverlay(
            backgroundColor.colorForCurrentTheme(context),
            context,
            elevation,
        )
        val edgeColor = separatorBarColor?.colorForCurrentTheme(context)

        val shape = ShapeAppearanceModel.builder()
            .setAllCorners(RoundedCornerTreatment())
            .setAllCornerSizes(RelativeCornerSize(0.5f))
            .setAllEdges(EdgeTreatment())
            .build()

        view.background = MaterialShapeDrawable(shape).apply {
            setFillColor(ColorStateList.valueOf(fillColor))
            if (edgeColor != null) {
                setStroke(Helpers.convertDpToPixels(context, 1.0f), edgeColor)
            }
        }

        // Clip to the rounded outline so nothing draws outside the pill.
        view.clipToOutline = true
        view.elevation = elevation

        // Fixed black shadows across themes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.outlineAmbientShadowColor = Color.BLACK
            view.outlineSpotShadowColor = Color.BLACK
        }

        view.itemPaddingTop = pillDimen(view, R.dimen.m_floating_navigation_bar_item_padding_top)
        view.itemPaddingBottom = pillDimen(view, R.dimen.m_floating_navigation_bar_item_padding_bottom)
        BottomTabBarConfigurationKt.setMinimumHeights(view, pillDimen(view, R.dimen.m_floating_navigation_bar_height))
        // The label sits directly against the indicator, with no extra gap.
        view.setActiveIndicatorLabelPadding(0)

        if (!hideTitles) {
            BottomTabBarConfigurationKt.setTabBarFont(view, typeFace(), fontSize)
        }
    }

    private fun pillDimen(view: BottomNavigationView, id: Int): Int =
        view.resources.getDimensionPixelSize(id)

    /**
     * A flat bar in the background color, with a separator when one is configured.
     */
    private fun configureStandard(view: BottomNavigationView) {
        val context = view.context
        val fillColor = backgroundColor.colorForCurrentTheme(context)
        val dividerColor = separatorBarColor?.colorForCurrentTheme(context)

        view.background = BottomTabBarConfigurationKt.standardBackground(context, fillColor, dividerColor)
    }

    /**
     * Sizes the pill to its items: every item gets the width of the widest title (or of the
     * active indicator, if wider) plus spacing. When that doesn't fit within the screen margins,
     * the bar fills the width and is inset at the sides instead.
     */
    private fun fitPillToItems(view: BottomNavigationView) {
        val resources = view.resources
        val labelPaint = TextPaint().apply {
            typeface = typeFace()
            // fontSize is taken as sp here, so the measured widths follow the user's font scale.
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                fontSize,
                resources.displayMetrics,
            )
        }
        val widestTitlePx = if (hideTitles) {
            0f
        } else {
            // An empty menu yields 0, so the item width falls back to the indicator width.
            view.menu.run { (0 until size()).map { index -> labelPaint.measureText("${getItem(index)!!.title}") }.maxOrNull() }
                ?: 0f
        }
        val menu = view.menu
        val itemCount = menu.size()
        val indicatorWidth = view.itemActiveIndicatorWidth
        // Rounds up so that integer pixels never cut off the widest title.
        val itemWidth = maxOf(indicatorWidth, ceil(widestTitlePx).toInt()) +
                2 * resources.getDimensionPixelSize(R.dimen.m_floating_navigation_bar_item_spacing)
        val screenWidth = resources.displayMetrics.widthPixels -
                2 * resources.getDimensionPixelSize(R.dimen.m_floating_navigation_bar_margin)
        // Vertical gap between the bar's edge and the indicator when the indicator is centred in
        // the bar height.
        val iconTopInset =
            (resources.getDimensionPixelSize(R.dimen.m_floating_navigation_bar_height) - view.itemActiveIndicatorHeight) / 2
        // Sets the gap from the bar's edge to the first indicator equal to the vertical gap above
        // it. Example: iconTopInset 20, item 240, indicator 200 → 20 - 20 = 0. Never negative.
        val sideInset = maxOf(iconTopInset - (itemWidth - indicatorWidth) / 2, 0)

        val neededWidth = sideInset * 2 + itemWidth * itemCount

        // A single item always takes this branch, even if it overflows, so the formula below never
        // sees n = 1.
        if (neededWidth <= screenWidth || itemCount <= 1) {
            view.setPadding(sideInset, 0, sideInset, 0)
            // Assigning layoutParams back makes the view lay out again at the new width.
            view.layoutParams = view.layoutParams.apply { width = neededWidth }
        } else {
            val n = itemCount.toFloat()
            // With every column (availableWidth - 2·side)/n wide, this side padding puts the first
            // indicator's left edge iconTopInset from the bar's edge. Example: n=4, width 800,
            // iconTopInset 20, indicator 200 → (20+100-100)/0.75 ≈ 27. An n of 1 would divide by
            // zero, which the itemCount guard prevents.
            val side = (iconTopInset + indicatorWidth / 2f - screenWidth / (2f * n)) / (1f - 1f / n)
            val columnInset = side.roundToInt().coerceAtLeast(0)

            view.setPadding(columnInset, 0, columnInset, 0)
            view.layoutParams = view.layoutParams.apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
        }
    }

    /**
     * Read on each access, so whichever asset pack is current is used.
     */
    private val assetPack: AssetPack?
        get() = Provider.static.assetPackProvider.assetPack

    /**
     * Lays out the bar's items by window width, with a 600-dp breakpoint:
     * - narrow: icon above the title,
     * - wide: icon beside the title.
     */
    private fun layOutStandardItems(view: BottomNavigationView) {
        // screenWidthDp follows the current window, so each call picks the layout again.
        if (view.resources.configuration.screenWidthDp >= 600) {
            view.itemIconGravity = NavigationBarView.ITEM_ICON_GRAVITY_START
            view.itemGravity = Gravity.CENTER
            view.itemPaddingTop = standardItemsDimen(view, R.dimen.m_floating_navigation_bar_item_padding_top)
            view.itemPaddingBottom = standardItemsDimen(view, R.dimen.m_floating_navigation_bar_item_padding_bottom)
            BottomTabBarConfigurationKt.setMinimumHeights(view, standardItemsDimen(view, R.dimen.m_floating_navigation_bar_height))
        } else {
            view.itemIconGravity = NavigationBarView.ITEM_ICON_GRAVITY_TOP
            view.itemGravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            view.itemPaddingTop = standardItemsDimen(view, R.dimen.m_rich_navigation_bar_compact_top_padding)
            view.itemPaddingBottom = standardItemsDimen(view, R.dimen.m_rich_navigation_bar_compact_bottom_padding)
            BottomTabBarConfigurationKt.setMinimumHeights(view, standardItemsDimen(view, R.dimen.m_rich_navigation_bar_compact_item_height))
        }
        // With hidden titles no font is applied, and no font file is loaded.
        if (!hideTitles) {
            BottomTabBarConfigurationKt.setTabBarFont(view, typeFace(), fontSize)
        }
    }

    private fun standardItemsDimen(view: BottomNavigationView, id: Int): Int =
        view.resources.getDimensionPixelSize(id)

    /**
     * Custom font from the app config, falling back to Android's default bold.
     * The font name is resolved to a file through the asset pack.
     */
    private fun typeFace(): Typeface {
        // A null font name, a missing asset pack or an unresolved name all give DEFAULT_BOLD. The
        // font file is read again on every call.
        val path = fontName?.let { assetPack?.fontFile(it) }
        return if (path != null) {
            Typeface.createFromFile(path)
        } else {
            Typeface.DEFAULT_BOLD
        }
    }

    companion object {
        /** Resolves to library defaults when no color scheme is passed. */
        fun defaultConfig(
            colorScheme: AppColorScheme? = null,
            style: NavigationBarStyle = NavigationBarStyle.PILL,
        ): BottomTabBarConfiguration =
            BottomTabBarConfiguration(null, null, null, null, null, null, null, null, style, colorScheme)
    }
}
