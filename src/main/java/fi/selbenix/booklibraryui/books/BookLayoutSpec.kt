package fi.selbenix.booklibraryui.books

import fi.selbenix.common.IntSize

/**
 * The page area and font size a book is laid out for. Font sizes are the settings dialog's 11
 * levels, 0 to 10, where 5 is the book's own size and each level adds or takes 10 % of it. Two
 * specs are equal when both the area and the size are, so an unchanged spec needs no new layout.
 */
data class BookLayoutSpec(val layoutSize: IntSize, val fontSize: Int) {
    /** The size as a factor of the book's own size: 1.0 at level 5, 0.5 at 0 and 1.5 at 10. */
    val fontScale: Double
        get() = readiumFontSize(fontSize)

    companion object {
        private const val LEVEL_COUNT = 11
        private const val DEFAULT_LEVEL = 5
        private const val LEVEL_STEP = 0.1

        /** A stored value as a valid level; values outside 0 to 10 are clamped. */
        @JvmStatic
        fun fontSizeFromInt(value: Int): Int = value.coerceIn(0, LEVEL_COUNT - 1)

        /** The dialog's button index for a font size. */
        @JvmStatic
        fun indexFromFontSize(fontSize: Int): Int = fontSizeFromInt(fontSize)

        /** The font size the dialog's button at [index] selects. */
        @JvmStatic
        fun fontSizeFromSizeIndex(index: Int): Int = fontSizeFromInt(index)

        /** The factor the EPUB navigator applies to the publication's text. */
        @JvmStatic
        fun readiumFontSize(fontSize: Int): Double = 1.0 + (fontSizeFromInt(fontSize) - DEFAULT_LEVEL) * LEVEL_STEP
    }
}
