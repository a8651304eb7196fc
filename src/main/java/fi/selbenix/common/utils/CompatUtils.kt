/*
 * Java-callable helpers under the name CompatUtils: a drawable lookup through ResourcesCompat with
 * an optional theme, and a fragment-manager getter that returns null when the fragment is not
 * added.
 */
@file:JvmName("CompatUtils")

package fi.selbenix.common.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

@JvmOverloads
fun getDrawableCompat(
    resources: Resources,
    @DrawableRes res: Int,
    theme: Resources.Theme? = null
): Drawable? {
    return ResourcesCompat.getDrawable(resources, res, theme)
}

fun Fragment.getCompatFragmentManager(): FragmentManager? =
    if (isAdded) parentFragmentManager else null
