package fi.selbenix.booklibraryui.model

interface ReadingListHost {
    /**
     * buttonTitle may be null, but description must always be supplied.
     */
    data class EmptyListPlaceholderStrings(val description: String, val buttonTitle: String?)

    fun readingList(): ReadingList
    /**
     * Both the new and the old list are passed, so implementers can compare them.
     */
    fun onDidUpdateReadingList(newList: ReadingList, oldList: ReadingList)
    fun emptyListPlaceholder(): EmptyListPlaceholderStrings
    fun onEmptyListPlaceholderButtonClicked()
}
