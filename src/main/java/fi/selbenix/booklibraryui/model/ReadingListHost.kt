package fi.selbenix.booklibraryui.model

interface ReadingListHost {
    /**
     * buttonTitle may be null, but description must always be supplied.
     */
    data class EmptyListPlaceholderStrings(val description: String, val buttonTitle: String?)

    fun readingList(): ReadingList
    /**
     * Both the previous and current lists are passed, so implementers can compare them.
     */
    fun onDidUpdateReadingList(previous: ReadingList, current: ReadingList)
    fun emptyListPlaceholder(): EmptyListPlaceholderStrings
    fun onEmptyListPlaceholderButtonClicked()
}
