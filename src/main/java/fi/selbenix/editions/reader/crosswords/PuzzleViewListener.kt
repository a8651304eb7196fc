package fi.selbenix.editions.reader.crosswords

/** What a [PuzzleView] reports of the user's taps and typing. */
interface PuzzleViewListener {
    fun boxTapped(id: String)

    fun clearFocus()

    fun goBack()

    fun switchOrientation()

    fun charChanged(id: String, newChar: String)
}
