package fi.selbenix.common.ui.tabbar

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment

/** A tab of the tab bar: its id (the menu item id), how it is shown, and the fragment it opens. */
interface ITab {
    val id: Int

    /** Title and icon as resource ids; null when the tab uses [localInfo]. */
    val identifierInfo: IdentifierInfo?

    /** Title and icon as values; used when there is no [identifierInfo]. */
    val localInfo: LocalInfo?

    fun fragment(): Fragment

    data class IdentifierInfo(val titleId: Int, val iconId: Int)

    data class LocalInfo(val title: String?, val icon: Drawable)
}
