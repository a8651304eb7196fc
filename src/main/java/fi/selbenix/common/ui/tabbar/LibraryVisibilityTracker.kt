package fi.selbenix.common.ui.tabbar

/** Whether the library (the tab bar's screens) is what the user sees; visible until told otherwise. */
object LibraryVisibilityTracker {
    @Volatile
    private var libraryVisible = true

    fun isLibraryVisible(): Boolean = libraryVisible

    fun setLibraryVisible(visible: Boolean) {
        libraryVisible = visible
    }
}
