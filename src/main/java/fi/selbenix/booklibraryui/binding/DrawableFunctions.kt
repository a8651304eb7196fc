/*
 * Small factories that build platform Drawable objects in code, mostly configured GradientDrawable
 * shapes. There are also wrappers for clipping, rotating and tinting, and combinators that put
 * DrawableItem values into a StateListDrawable or LayerDrawable. Optional parameters are applied
 * only when given, so an omitted fill, stroke or radius stays at the GradientDrawable default.
 */
package fi.selbenix.booklibraryui.binding

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.StateSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.core.content.res.ResourcesCompat

fun solid(@ColorInt color: Int): GradientDrawable {
    return GradientDrawable().apply {
        setColor(color)
    }
}

fun color(@ColorInt color: Int): ColorDrawable {
    return ColorDrawable(color)
}

/**
 * The stroke is set only when both strokeWidth and strokeColor are given. With only one of them,
 * the oval has no stroke.
 */
fun oval(
    @ColorInt color: Int? = null,
    @ColorInt strokeColor: Int? = null,
    strokeWidth: Int? = null,
): GradientDrawable {
    return GradientDrawable().apply {
        color?.let { setColor(it) }
        if (strokeWidth != null && strokeColor != null) {
            setStroke(strokeWidth, strokeColor)
        }
        shape = GradientDrawable.OVAL
    }
}

/**
 * The ring thickness and inner radius ratio are set only on API 29 and up, where GradientDrawable
 * exposes these setters. A ratio of 2.5 makes the inner radius width / 2.5, so a 100 px wide ring
 * has a 40 px inner radius.
 */
fun ring(
    @Px thickness: Int? = null,
    @ColorInt strokeColor: Int? = null,
    strokeWidth: Int? = null,
    @ColorInt gradientColor: Int? = null,
): GradientDrawable {
    return GradientDrawable().apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thickness?.let { setThickness(it) }
            innerRadiusRatio = 2.5f
        }
        // Two equal colors in a sweep gradient give a uniform fill in that color.
        gradientColor?.let {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            colors = intArrayOf(it, it)
            gradientType = GradientDrawable.SWEEP_GRADIENT
        }
        if (strokeWidth != null && strokeColor != null) {
            setStroke(strokeWidth, strokeColor)
        }
        shape = GradientDrawable.RING
    }
}

fun rectangle(
    @ColorInt backgroundColor: Int? = null,
    @ColorInt strokeColor: Int? = null,
    strokeWidth: Int? = null,
    cornerRadius: Float? = null,
): GradientDrawable {
    return GradientDrawable().apply {
        backgroundColor?.let { setColor(it) }
        if (strokeWidth != null && strokeColor != null) {
            setStroke(strokeWidth, strokeColor)
        }
        // One radius is applied to all four corners.
        cornerRadius?.let { setCornerRadius(it) }
        shape = GradientDrawable.RECTANGLE
    }
}

fun line(
    @ColorInt color: Int,
    strokeWidth: Int,
    dashWidth: Float? = null,
    dashGap: Float? = null,
): GradientDrawable {
    return GradientDrawable().apply {
        // A dashed stroke is used only when both dash values are set. If dashGap is null, the
        // inner let yields null and the elvis branch draws a solid stroke. If both are set,
        // setStroke returns Unit, which is non-null, so run is skipped.
        dashWidth?.let { d ->
            dashGap?.let { setStroke(strokeWidth, color, d, it) }
        } ?: run {
            setStroke(strokeWidth, color)
        }
        shape = GradientDrawable.LINE
    }
}

fun gradient(
    orientation: GradientDrawable.Orientation,
    @ColorInt fromColor: Int,
    @ColorInt toColor: Int,
    gradientType: Int,
): GradientDrawable {
    return GradientDrawable().apply {
        setOrientation(orientation)
        colors = intArrayOf(fromColor, toColor)
        setGradientType(gradientType)
    }
}

/**
 * The visible part grows from the left edge with the drawable's level (0 to 10000). For example,
 * level 5000 shows the left half.
 */
fun clip(drawable: Drawable): ClipDrawable {
    return ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)
}

/**
 * The !! throws if the resource lookup returns null. mutate() is called before tinting so the tint
 * does not reach other drawables that share the resource's state.
 */
fun bitmap(resources: Resources, @DrawableRes resId: Int, @ColorInt color: Int): Drawable =
    ResourcesCompat.getDrawable(resources, resId, null)!!.mutate().apply {
        setTintList(ColorStateList.valueOf(color))
    }

/**
 * The angle follows the level between the two bounds. From 0 to 360, level 2500 draws the drawable
 * at 90 degrees.
 */
fun rotate(fromDegrees: Float, toDegrees: Float, drawable: Drawable): RotateDrawable {
    return RotateDrawable().apply {
        setFromDegrees(fromDegrees)
        setToDegrees(toDegrees)
        this.drawable = drawable
    }
}

/**
 * StateListDrawable uses the first entry that matches, so a wildcard item matches every state and
 * hides any items after it.
 */
fun selector(vararg items: DrawableItem): StateListDrawable {
    val drawable = StateListDrawable()
    items.forEach {
        val state = if (it.state != null) intArrayOf(it.state) else StateSet.WILD_CARD
        drawable.addState(state, it.drawable)
    }
    return drawable
}

/**
 * Layers stack in argument order, with the first item at the bottom. Ids and states are applied by
 * the same index.
 */
fun layerList(vararg items: DrawableItem): LayerDrawable {
    val drawable = LayerDrawable(items.map { it.drawable }.toTypedArray())
    items.forEachIndexed { index, item ->
        item.id?.let { drawable.setId(index, it) }
        // Each layer gets its own state directly: the item's single attribute, or the wildcard
        // when state is null.
        item.state?.let { drawable.getDrawable(index).setState(intArrayOf(it)) }
            ?: drawable.getDrawable(index).setState(StateSet.WILD_CARD)
    }
    return drawable
}
