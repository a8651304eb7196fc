package fi.selbenix.booklibraryui

import androidx.annotation.DrawableRes

/** Icons of the category list, handed in by the host app; without one the list shows no icons. */
interface CategoryListIconProvider {
    /** The icon for category, or the default icon when category is null. */
    @DrawableRes
    fun iconForCategory(category: String?): Int
}
