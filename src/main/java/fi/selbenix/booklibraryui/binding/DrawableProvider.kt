/*
 * Builds drawables in code and hands them out through a single object that keeps the Resources
 * passed to configure. Each property computes a new value on every read. Colors come from
 * ColorProvider, and sizes come from dimension resources through dimen and dimenInt, which yield 0
 * until configure has run. The bitmap-based properties dereference resources directly, so
 * configure must be called before they are read. State-dependent properties pass DrawableItem
 * entries to selector and put the entry without a state last, so it serves as the fallback.
 */
package fi.selbenix.booklibraryui.binding

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.graphics.drawable.StateListDrawable

import androidx.annotation.DimenRes
import androidx.databinding.BaseObservable

import fi.selbenix.booklibraryui.R

/**
 * The object keeps the Resources reference for the life of the process, and this annotation
 * silences lint's static-field warning about that.
 */
@SuppressLint("StaticFieldLeak")
object DrawableProvider : BaseObservable() {
    /**
     * Stays null until configure runs, and every later configure call replaces it.
     */
    private var resources: Resources? = null

    /**
     * Returns the dimension in pixels as a float. Before configure it returns 0F, so shapes built
     * early get zero radius or width instead of failing.
     */
    private fun dimen(@DimenRes dimenId: Int) = resources?.getDimension(dimenId) ?: 0F
    /**
     * Truncates the pixel dimension toward zero, so 2.7px becomes 2. It gives 0 when resources is
     * unset.
     */
    private fun dimenInt(@DimenRes dimenId: Int) = resources?.getDimension(dimenId)?.toInt() ?: 0

    /**
     * Must be called before any bitmap-based property is read, because those properties use
     * resources!! and would throw otherwise.
     */
    fun configure(resources: Resources) {
        this.resources = resources
    }

    /**
     * Both ends are Color.TRANSPARENT, so the gradient itself adds no visible color.
     */
    val compositionListFeatureItemGradient: GradientDrawable
        get() = gradient(
            orientation = GradientDrawable.Orientation.TOP_BOTTOM,
            fromColor = Color.TRANSPARENT,
            toColor = Color.TRANSPARENT,
            0
        )

    /**
     * Starts from the same fixed literal color as playerCoverBackgroundGradient and fades top to
     * bottom into ColorProvider.bookDetailsBackgroundTopColor.
     */
    val detailCoverBackgroundGradient: GradientDrawable
        get() = gradient(
            orientation = GradientDrawable.Orientation.TOP_BOTTOM,
            fromColor = 0x66191919,
            toColor = ColorProvider.bookDetailsBackgroundTopColor,
            0
        )

    /**
     * A StateListDrawable uses the first entry whose states match, so the pressed entry wins over
     * the disabled one. The negated state_enabled matches views that are not enabled. Only the
     * pressed shape gets a background color; the disabled and default shapes pass only stroke and
     * radius.
     */
    val buttonSelector: StateListDrawable
        get() = selector(
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.defaultActionBarBackgroundColor,
                    strokeColor = ColorProvider.bookDetailsTextColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius)
                ), state = android.R.attr.state_pressed
            ),
            DrawableItem(
                rectangle(
                    strokeColor = ColorProvider.buttonDisabledColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius)
                ), state = -android.R.attr.state_enabled
            ),
            DrawableItem(
                rectangle(
                    strokeColor = ColorProvider.bookDetailsTextColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius)
                )
            )
        )

    /**
     * Mirrors buttonSelector but uses the small radius. Here the default entry sets an explicit
     * transparent fill, and pressing fills the shape with the same color as its stroke.
     */
    val buttonSelectorSmall: StateListDrawable
        get() = selector(
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.bookDetailsTextColor,
                    strokeColor = ColorProvider.bookDetailsTextColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small)
                ), state = android.R.attr.state_pressed
            ),
            DrawableItem(
                rectangle(
                    strokeColor = ColorProvider.buttonDisabledColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small)
                ), state = -android.R.attr.state_enabled
            ),
            DrawableItem(
                rectangle(
                    backgroundColor = Color.TRANSPARENT,
                    strokeColor = ColorProvider.bookDetailsTextColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small)
                )
            )
        )

    /**
     * Each entry uses one color for both fill and stroke, so the border blends into the fill. The
     * disabled and default entries are identical, so disabling the view does not change its look;
     * only pressing does.
     */
    val buttonSelectorSmallInverted: StateListDrawable
        get() = selector(
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.invertedButtonBackgroundPressed,
                    strokeColor = ColorProvider.invertedButtonBackgroundPressed,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small)
                ), state = android.R.attr.state_pressed
            ),
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.invertedButtonBackground,
                    strokeColor = ColorProvider.invertedButtonBackground,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small)
                ), state = -android.R.attr.state_enabled
            ),
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.invertedButtonBackground,
                    strokeColor = ColorProvider.invertedButtonBackground,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small)
                )
            )
        )

    /**
     * There is no disabled entry, so a disabled view falls through to the default shape. Neither
     * shape sets a stroke, so only the fill color and small radius vary.
     */
    val buttonSelectorEmptyLibrary: StateListDrawable
        get() = selector(
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.emptyLibraryButtonTextColor,
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small)

                ), state = android.R.attr.state_pressed
            ),
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.emptyLibraryButtonBackgroundColor,
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small)

                )
            )
        )

    /**
     * All three arguments add 10 to the same dimension, one as an int and two as floats. For
     * example, a 4px resource gives 14 and 14.0F, and before configure each becomes 10.
     */
    val detailItemDivider: GradientDrawable
        get() = line(
            ColorProvider.detailItemDividerColor,
            dimenInt(R.dimen.booklibraryui_detail_divider_dash_width_gap) + 10,
            dimen(R.dimen.booklibraryui_detail_divider_dash_width_gap) + 10,
            dimen(R.dimen.booklibraryui_detail_divider_dash_width_gap) + 10
        )

    /**
     * Colors come entirely from ColorProvider, and the trailing 0 is passed through to gradient
     * unchanged.
     */
    val detailSecondaryGradient: GradientDrawable
        get() = gradient(
            orientation = GradientDrawable.Orientation.TOP_BOTTOM,
            fromColor = ColorProvider.detailSecondaryGradientStart,
            toColor = ColorProvider.detailSecondaryGradientEnd,
            0
        )

    /**
     * Because fromDegrees and toDegrees are both 270F, the ring keeps the same rotation whatever
     * level the RotateDrawable is given.
     */
    val circularProgress: RotateDrawable
        get() = rotate(
            drawable = ring(
                thickness = dimenInt(R.dimen.booklibraryui_detail_secondary_download_progress_thickness),
                gradientColor = ColorProvider.detailDownloadProgressCircleColor
            ),
            fromDegrees = 270F,
            toDegrees = 270F
        )

    /**
     * The !! means ColorProvider.detailDownloadProgressBorderColor must be non-null when this is
     * read, or the getter throws NullPointerException.
     */
    val circleShape: GradientDrawable
        get() = oval(
            strokeColor = ColorProvider.detailDownloadProgressBorderColor!!,
            strokeWidth = dimenInt(R.dimen.booklibraryui_detail_secondary_download_progress_stroke)
        )


    /**
     * ProgressBar and SeekBar find layers by android.R.id.background and android.R.id.progress and
     * set the level of the progress layer. Wrapping that line in clip is what lets only part of it
     * show. Both seek-bar tint colors must be non-null here.
     */
    val playerSeekBar: LayerDrawable
        get() = layerList(
            DrawableItem(
                drawable = line(
                    color = ColorProvider.playerSeekBarProgressBackgroundTintColor!!,
                    strokeWidth = dimenInt(R.dimen.audiobooksSeekBarThickness)
                ),
                id = android.R.id.background
            ),
            DrawableItem(
                drawable = clip(line(
                    color = ColorProvider.playerSeekBarProgressTintColor!!,
                    strokeWidth = dimenInt(R.dimen.audiobooksSeekBarThickness)
                )),
                id = android.R.id.progress
            )
        )

    /**
     * Same fixed start color as detailCoverBackgroundGradient, ending in the player background
     * color instead.
     */
    val playerCoverBackgroundGradient: GradientDrawable
        get() = gradient(
            orientation = GradientDrawable.Orientation.TOP_BOTTOM,
            fromColor = 0x66191919,
            toColor = ColorProvider.playerPlayerBackgroundColor,
            0
        )

    /**
     * The selected and unselected ovals share stroke color and width and differ only in fill. All
     * three ColorProvider values are force-unwrapped and must be set.
     */
    val detailSecondaryButtonBackground: StateListDrawable
        get() = selector(
            DrawableItem(
                drawable = oval(
                    color = ColorProvider.secondaryButtonFillSelectedColor!!,
                    strokeColor = ColorProvider.secondaryButtonStrokeColor!!,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_detail_secondary_button_stroke)
                ),
                state = android.R.attr.state_selected
            ),
            DrawableItem(drawable = oval(
                color = ColorProvider.secondaryButtonFillUnselectedColor!!,
                strokeColor = ColorProvider.secondaryButtonStrokeColor!!,
                strokeWidth = dimenInt(R.dimen.booklibraryui_detail_secondary_button_stroke)
            ))
        )

    /**
     * Shows the delete icon while the view is selected and the add-to-reading-list icon otherwise,
     * each with its own tint. Reading this before configure throws at resources!!.
     */
    val detailSecondaryReadingList: StateListDrawable
        get() = selector(
            DrawableItem(
                drawable = bitmap(resources!!, R.drawable.booklibraryui_detail_secondary_delete_all,
                    ColorProvider.secondaryButtonTintSelectedColor),
                state = android.R.attr.state_selected
            ),
            DrawableItem(drawable = bitmap(resources!!, R.drawable.booklibraryui_detail_secondary_add_to_reading_list,
                ColorProvider.secondaryButtonTintUnselectedColor))
        )

    /**
     * The order of entries decides overlaps. The selected entry is checked before the activated
     * one, so a view that is both selected and activated shows the downloaded icon. An
     * activated-only view shows the cancel icon, and any other state shows the download icon.
     */
    val detailSecondaryDownload: StateListDrawable
        get() = selector(
            DrawableItem(
                drawable = bitmap(resources!!, R.drawable.booklibraryui_detail_secondary_downloaded,
                    ColorProvider.secondaryButtonTintSelectedColor),
                state = android.R.attr.state_selected
            ),
            DrawableItem(drawable = bitmap(resources!!, R.drawable.booklibraryui_detail_secondary_cancel_download,
                ColorProvider.secondaryButtonTintUnselectedColor), state = android.R.attr.state_activated),
            DrawableItem(drawable = bitmap(resources!!, R.drawable.booklibraryui_detail_secondary_download_all,
                ColorProvider.secondaryButtonTintUnselectedColor))
        )

    /**
     * Uses the same fill and border colors as borderBackground, plus the small corner radius.
     */
    val searchFieldBackground: GradientDrawable
        get() = rectangle(
            backgroundColor = ColorProvider.primaryColor,
            strokeColor = ColorProvider.backgroundBorderColor,
            strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
            cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small)
        )

    /**
     * No cornerRadius is passed, so the corners follow whatever default rectangle applies.
     */
    val borderBackground: GradientDrawable
        get() = rectangle(
            backgroundColor = ColorProvider.primaryColor,
            strokeColor = ColorProvider.backgroundBorderColor,
            strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width)
        )

    /**
     * Has the same pressed, then not-enabled, then default layout as buttonSelector. Each state
     * supplies its own fill and stroke color from ColorProvider and uses the regular button
     * radius.
     */
    val editModeDeleteSelector: StateListDrawable
        get() = selector(
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.libraryEditModeDeleteButtonBackgroundPressedColor,
                    strokeColor = ColorProvider.libraryEditModeDeleteButtonBackgroundStrokePressedColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius)
                ),
                state = android.R.attr.state_pressed
            ),
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.libraryEditModeDeleteButtonBackgroundDisabledColor,
                    strokeColor = ColorProvider.libraryEditModeDeleteButtonBackgroundStrokeDisabledColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius)
                ),
                state = -android.R.attr.state_enabled
            ),
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.libraryEditModeDeleteButtonBackgroundDefaultColor,
                    strokeColor = ColorProvider.libraryEditModeDeleteButtonBackgroundStrokeDefaultColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius)
                )
            )
        )

    /**
     * Has the same structure as editModeDeleteSelector, with only the ColorProvider colors
     * differing, so a change to one layout usually needs the same change in the other.
     */
    val editModeSelectAllSelector: StateListDrawable
        get() = selector(
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.libraryEditModeSelectAllButtonBackgroundPressedColor,
                    strokeColor = ColorProvider.libraryEditModeSelectAllButtonBackgroundStrokePressedColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius)
                ),
                state = android.R.attr.state_pressed
            ),
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.libraryEditModeSelectAllButtonBackgroundDisabledColor,
                    strokeColor = ColorProvider.libraryEditModeSelectAllButtonBackgroundStrokeDisabledColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius)
                ),
                state = -android.R.attr.state_enabled
            ),
            DrawableItem(
                rectangle(
                    backgroundColor = ColorProvider.libraryEditModeSelectAllButtonBackgroundDefaultColor,
                    strokeColor = ColorProvider.libraryEditModeSelectAllButtonBackgroundStrokeDefaultColor,
                    strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                    cornerRadius = dimen(R.dimen.booklibraryui_button_radius)
                )
            )
        )

}
