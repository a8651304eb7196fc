/*
 * Groups a paragraph's bounding rectangle with the words it contains.
 */
package fi.selbenix.editions.reader.model

import androidx.compose.ui.geometry.Rect

data class ContentDataParagraph(val rect: Rect, val words: List<ContentDataWord>)
