package fi.selbenix.maggio.library.ui

import fi.selbenix.maggio.library.model.TabConfiguration

/**
 * A library page that knows its tab position and whether a tab configuration still describes it,
 * so that the pager adapter can keep it or recreate it when the tabs change.
 */
interface TabConfigEquality {
    val position: Int

    fun matches(configuration: TabConfiguration): Boolean
}
