package fi.selbenix.maggio.library.ui.tabs

import android.view.View

/**
 * The tabs as a list shows them: how many there are, and each position's title, group and
 * optional custom title view.
 */
interface TabTitleProvider {
    fun getCount(): Int

    fun getTabGroup(position: Int): TabGroup

    fun getTitle(position: Int): String

    fun getTitleView(position: Int): View?
}
