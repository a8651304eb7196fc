/*
 * Pairs a drawable with an optional layer id and state attribute, for selector and layerList.
 */
package fi.selbenix.booklibraryui.binding

import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.IdRes

data class DrawableItem(
    val drawable: Drawable,
    @IdRes val id: Int? = null,
    @AttrRes val state: Int? = null,
)
