/*
 * Android UI helpers for theme-derived sizes and unit conversion, app bar scroll flags,
 * rasterizing icons, scrolling a RecyclerView back to the top, and status bar colouring from the
 * user profile's configuration. setStatusBarColorFromAppconfig takes its colour from
 * systemBarColor and then chooses light or dark status bar icons from that colour's brightness.
 * The UIUtils object forwards to the top-level functions for callers that use that form.
 */
package fi.selbenix.maggio.library.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsetsController
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.core.graphics.createBitmap
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import fi.selbenix.common.Helpers
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.utils.ColorUtils
import fi.selbenix.maggio.library.UserProfile

/**
 * Resolves the theme's actionBarSize to pixels; if the theme lacks the attribute it returns
 * WRAP_CONTENT (-2), a layout-params value rather than a size.
 */
internal fun actionBarSize(context: Context): Int {
    val actionBarSize = TypedValue()
    if (context.theme.resolveAttribute(android.R.attr.actionBarSize, actionBarSize, true)) {
        return TypedValue.complexToDimensionPixelSize(actionBarSize.data, context.resources.displayMetrics)
    }
    return ViewGroup.LayoutParams.WRAP_CONTENT
}

internal fun convertDpToPixels(context: Context, dp: Int): Int {
    // The float result is truncated toward zero, so 1.9 pixels becomes 1.
    return Helpers.convertDpToPixels(context, dp.toFloat()).toInt()
}

internal fun enableHideBarOnScroll(view: ViewGroup?, enabled: Boolean, snap: Boolean = false) {
    // A null view or layout params other than AppBarLayout's leave everything unchanged.
    val lp = view?.layoutParams as? AppBarLayout.LayoutParams
    if (lp != null) {
        lp.scrollFlags = if (enabled) {
            // Scroll lets the bar leave with the content, enter always brings it back on any
            // downward scroll, and snap makes it settle fully shown or hidden; zero pins the bar.
            var flags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            if (snap) {
                flags = flags or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
            }
            flags
        } else {
            0
        }
        // Assigning the params back makes the view pick up the changed flags.
        view.layoutParams = lp
    }
}

internal fun iconToBitmapDrawable(context: Context, @DrawableRes resId: Int, sizePixels: Int): Drawable? {
    // Returns null when the resource cannot be loaded as a drawable.
    val drawable = Icon.createWithResource(context, resId).loadDrawable(context) ?: return null

    // The drawable is drawn to fill a sizePixels square, so a non-square icon is stretched and the
    // result has a fixed pixel size.
    drawable.setBounds(0, 0, sizePixels, sizePixels)
    val bitmap = createBitmap(sizePixels, sizePixels)
    drawable.draw(Canvas(bitmap))
    return BitmapDrawable(context.resources, bitmap)
}

/**
 * Uses the density of the current composition, so it can only be called from composable code.
 */
@Composable
internal fun Int.pxToDp(): Dp = with(LocalDensity.current) { this@pxToDp.toDp() }

internal fun scrollRecyclerViewToTop(recycler: RecyclerView?) {
    if (recycler == null) return

    // Jump close to the top first so the smooth scroll stays short
    val firstVisible = recycler.getChildLayoutPosition(recycler.getChildAt(0))
    // With 10 children on screen and the first at position 500, the list jumps to position 30, and
    // the animation covers only those 30 items.
    val maxItemsInAdvance = recycler.childCount * 3
    if (firstVisible > maxItemsInAdvance) {
        recycler.scrollToPosition(maxItemsInAdvance)
    }

    val layoutManager = recycler.layoutManager

    // SNAP_TO_START aligns item 0 with the top edge when the smooth scroll ends.
    val scroller = object : LinearSmoothScroller(recycler.context) {
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }
    scroller.targetPosition = 0
    // Without a layout manager only the jump happens.
    layoutManager?.startSmoothScroll(scroller)
}

/**
 * Does the same jump, then smooth-scrolls a fixed 10000 pixels upward instead of targeting
 * position 0, so the top is reached only when no more than that distance remains after the jump.
 */
internal fun scrollRecyclerViewToTopWithCollapsibleSections(recycler: RecyclerView?) {
    if (recycler == null) return

    val firstVisible = recycler.getChildLayoutPosition(recycler.getChildAt(0))
    val maxItemsInAdvance = recycler.childCount * 3
    if (firstVisible > maxItemsInAdvance) {
        recycler.scrollToPosition(maxItemsInAdvance)
    }

    recycler.smoothScrollBy(0, -10000)
}

internal fun setStatusBarColorFromAppconfig(window: Window, userProfile: UserProfile) {
    val systemBarColor = systemBarColor(userProfile, window.context)
    window.statusBarColor = systemBarColor
    // Colours with perceived brightness above 0.8 count as light and get dark status bar icons.
    val isLightColor = ColorUtils.perceivedBrightness(systemBarColor) > 0.8
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // The mask limits the change to the light status bar flag, leaving other appearance flags
        // as they are.
        window.decorView.windowInsetsController?.setSystemBarsAppearance(
            if(isLightColor) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        )
    } else  {
        // On older versions the assignment sets the whole systemUiVisibility value to this flag or
        // 0.
        window.decorView.systemUiVisibility =
            if (isLightColor) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    }
}

/**
 * Picks the colour in priority order: the top bar background, then the tab bar background, then
 * colorPrimaryDark.
 */
internal fun systemBarColor(userProfile: UserProfile, context: Context, isTranslucent: Boolean = false): Int {

    val colorGroup: ColorGroup = if (userProfile.appConfig?.topBarConfig?.backgroundColor != null) {
        userProfile.appConfig?.topBarConfig?.backgroundColor!!
    } else if(userProfile.uiConfiguration.colorsConfiguration.colorTabBarBackground != null) {
        userProfile.uiConfiguration.colorsConfiguration.colorTabBarBackground!!
    } else {
        userProfile.uiConfiguration.colorsConfiguration.colorPrimaryDark
    }

    val color = colorGroup.colorForCurrentTheme(context)
    return if (isTranslucent) {
        // An alpha of 204 out of 255 gives a translucent bar 80 percent opacity.
        androidx.core.graphics.ColorUtils.setAlphaComponent(color, 204)
    } else {
        color
    }
}

/**
 * The functions above in the UIUtils.name(...) form that their callers use.
 */
internal object UIUtils {
    /**
     * The qualified names are needed because inside the object an unqualified call would resolve
     * to the member itself and recurse.
     */
    fun enableHideBarOnScroll(view: ViewGroup?, enabled: Boolean, snap: Boolean = false) =
        fi.selbenix.maggio.library.util.enableHideBarOnScroll(view, enabled, snap)

    fun iconToBitmapDrawable(context: Context, @DrawableRes icon: Int, sizeInPixels: Int): Drawable? =
        fi.selbenix.maggio.library.util.iconToBitmapDrawable(context, icon, sizeInPixels)

    fun setStatusBarColorFromAppconfig(window: Window, userProfile: UserProfile) =
        fi.selbenix.maggio.library.util.setStatusBarColorFromAppconfig(window, userProfile)

    fun systemBarColor(userProfile: UserProfile, context: Context, isTranslucent: Boolean = false): Int =
        fi.selbenix.maggio.library.util.systemBarColor(userProfile, context, isTranslucent)

    /** The pixels in dp, as a number. */
    @Composable
    fun pxToDp(pixels: Int): Float = pixels.pxToDp().value
}
