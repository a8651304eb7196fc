package fi.selbenix.editions.reader.editions.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fi.selbenix.editions.reader.editions.EditionsReaderNavigationOptions

public class EditionsReaderContainerState(
    private val navigation: EditionsReaderNavigationOptions,
    public val hasReflowArticles: Boolean,
    private val hasContents: Boolean,
    overviewVisible: Boolean,
    listSelected: Boolean = false,
    private val onContentsVisibilityChanged: (Boolean) -> Unit,
) {
    /**
     * If the navigation bar should be hidden. This is true when page navigation is hidden, the grid is not visible
     * and no article is presented.
     */
    public val navigationBarHidden: Boolean
        get() =
            navigation.hidePageNavigation && !overviewVisible && !articlePresented

    /**
     * If the article list is currently showed.
     * Returns true only if a list is showed in the overview and reflow articles are available.
     */
    public val showsArticleList: Boolean
        get() =
            showsList && hasReflowArticles

    /** If the contents are currently showed in the overview. Returns true only if a list is showed and there are no reflow articles. */
    public val showsContents: Boolean get() = showsList && !hasReflowArticles

    /* If the reader mode toggle is visible. */
    public fun showsReaderModeToggle(showingReader: Boolean): Boolean =
        !overviewVisible && !articlePresented && showingReader

    /** If the issue title is showed in the app bar. */
    public val showsIssueTitle: Boolean
        get() = overviewVisible && !articlePresented && !hasList

    /** If the reflow article list selection for the overview is showed at the bottom bar. */
    public val showsOverviewSelector: Boolean
        get() = overviewVisible && !articlePresented && hasList

    /** If the pages are currently presented. Otherwise, a list is shown instead. */
    public val showsPages: Boolean
        get() = !showsList

    /** Whether an article is currently presented. */
    private var articlePresentedState: Boolean by mutableStateOf(false)
    public var articlePresented: Boolean
        get() = articlePresentedState
        set(value) {
            // Only a real change resets the text size control, so repeating the same value leaves
            // an expanded control open.
            if (value != articlePresentedState) {
                articlePresentedState = value
                textSizeExpanded = false
            }
        }

    /** Controls whether the text size control is expanded or not. */
    public var textSizeExpanded: Boolean by mutableStateOf(false)
        /**
         * Changed only by toggleTextSize or by a change of articlePresented.
         */
        private set

    public var overviewVisible: Boolean by mutableStateOf(overviewVisible)
        private set
    /**
     * A list can't start selected when neither reflow articles nor contents exist; hasList never
     * changes afterwards.
     */
    public var listSelected: Boolean by mutableStateOf(listSelected && hasList)
        private set

    /* If any articles, both reflow and for the contents, are available to the users. */
    public val hasList: Boolean get() = hasReflowArticles || hasContents

    /* If the overview is being presented, is has a list selected and if there was an possible option to choose from, e.g. reflow articles or contents. */
    private val showsList: Boolean
        get() =
            overviewVisible && listSelected && hasList

    /**
     * Last value sent to onContentsVisibilityChanged. It starts at the computed value, so the
     * initial state is never reported.
     */
    private var contentsVisible: Boolean = showsContents

    /**
     * Call after every change to overviewVisible or listSelected. The callback fires only when
     * showsContents actually flips.
     */
    private fun updateContentsVisible() {
        val value = showsContents
        if (value != this.contentsVisible) {
            this.contentsVisible = value
            this.onContentsVisibilityChanged(value)
        }
    }

    /** Selects the list. A list is only selected if reflow articles or contents are available. */
    public fun selectList(newValue: Boolean) {
        listSelected = newValue && hasList
        updateContentsVisible()
    }

    /** Called when user navigates from the grid to the reader. */
    public fun didNavigateFromGrid() {
        overviewVisible = false
        // Leaving the grid clears the list selection, so returning to the grid shows pages until
        // selectList is called again.
        listSelected = false
        updateContentsVisible()
    }

    /** Called when user navigates from the reader to the grid. */
    public fun didNavigateToGrid() {
        overviewVisible = true
        updateContentsVisible()
    }

    /** Toggles display of the text size control, if an article is presented. */
    public fun toggleTextSize() {
        // Does nothing while no article is presented.
        if (articlePresented) {
            textSizeExpanded = !textSizeExpanded
        }
    }
}
