/*
 * Describes the six tabs of the tab bar through the ITab interface, mapping each entry to a
 * navigation id, an icon drawable, a title string and the fragment it shows. getId and the
 * companion's fromId are inverse mappings over the same six navigation ids. Every when over the
 * enum is exhaustive, so a new entry needs branches in the id, icon, title and fragment mappings,
 * plus a matching case in fromId. defaultTabs lists only four of the six entries.
 */
package fi.selbenix.booklibraryui

import androidx.fragment.app.Fragment
import fi.selbenix.booklibraryui.fragments.CategoryBrowseFragment
import fi.selbenix.booklibraryui.fragments.CompositionFragment
import fi.selbenix.booklibraryui.fragments.LibraryFragment
import fi.selbenix.booklibraryui.fragments.SearchFragment
import fi.selbenix.common.ui.tabbar.ITab

internal enum class Tab : ITab {
    FEATURED,
    LIBRARY,
    PODCASTS,
    ALL_BOOKS,
    SEARCH,
    MUSIC,
    ;

    /**
     * Returns the navigation resource id for this tab, and fromId must map this same id back to
     * the entry.
     */
    override fun getId(): Int {
        return when (this) {
            FEATURED -> R.id.booklibraryui_navigation_featured
            LIBRARY -> R.id.booklibraryui_navigation_library
            PODCASTS -> R.id.booklibraryui_navigation_podcasts
            ALL_BOOKS -> R.id.booklibraryui_navigation_all_books
            SEARCH -> R.id.booklibraryui_navigation_search
            MUSIC -> R.id.booklibraryui_navigation_music
        }
    }

    /**
     * The icon and title ids stay private and reach callers only through getIdentifierInfo.
     */
    private val iconId: Int
        get() {
            return when (this) {
                FEATURED -> R.drawable.booklibraryui_tab_featured
                LIBRARY -> R.drawable.booklibraryui_tab_library
                PODCASTS -> R.drawable.booklibraryui_tab_podcasts
                ALL_BOOKS -> R.drawable.booklibraryui_tab_all_books
                SEARCH -> R.drawable.booklibraryui_tab_search
                MUSIC -> R.drawable.booklibraryui_tab_music
            }
        }

    private val titleId: Int
        get() {
            return when (this) {
                FEATURED -> R.string.booklibraryui_title_featured
                LIBRARY -> R.string.booklibraryui_title_library
                PODCASTS -> R.string.booklibraryui_title_podcasts
                ALL_BOOKS -> R.string.booklibraryui_title_all_books
                SEARCH -> R.string.booklibraryui_title_search
                MUSIC -> R.string.booklibraryui_title_music
            }
        }

    /**
     * Every tab returns null here, so no entry carries local info, and titles and icons are given
     * only as resource ids.
     */
    override fun getLocalInfo(): ITab.LocalInfo? = null

    /**
     * Pairs the title string id with the icon drawable id, with the title passed first.
     */
    override fun getIdentifierInfo(): ITab.IdentifierInfo = ITab.IdentifierInfo(titleId, iconId)

    /**
     * Builds a new fragment on each call. FEATURED, PODCASTS and MUSIC differ only by which
     * CompositionFragment factory they call.
     */
    override fun fragment(): Fragment = when (this) {
        FEATURED -> CompositionFragment.createFeaturedFragment()
        LIBRARY -> LibraryFragment()
        PODCASTS -> CompositionFragment.createPodcastsFragment()
        ALL_BOOKS -> CategoryBrowseFragment.create()
        SEARCH -> SearchFragment.topLevelFragment()
        MUSIC -> CompositionFragment.createMusicFragment()
    }

    internal companion object {
        /**
         * Reverses getId. An id outside the six navigation ids throws IllegalArgumentException
         * rather than returning null.
         */
        internal fun fromId(id: Int): Tab? {
            return when (id) {
                R.id.booklibraryui_navigation_featured -> FEATURED
                R.id.booklibraryui_navigation_library -> LIBRARY
                R.id.booklibraryui_navigation_podcasts -> PODCASTS
                R.id.booklibraryui_navigation_all_books -> ALL_BOOKS
                R.id.booklibraryui_navigation_search -> SEARCH
                R.id.booklibraryui_navigation_music -> MUSIC
                else -> throw IllegalArgumentException("unknown id $id")
            }
        }

        /**
         * The getter builds a fresh list on each access, holding FEATURED, LIBRARY, PODCASTS and
         * ALL_BOOKS in that order and leaving out SEARCH and MUSIC.
         */
        val defaultTabs: List<Tab>
            get() = listOf(
                FEATURED,
                LIBRARY,
                PODCASTS,
                ALL_BOOKS
            )
    }
}
