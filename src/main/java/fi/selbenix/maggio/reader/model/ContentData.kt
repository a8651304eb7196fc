/*
 * Holds a page's optional links and optional crossword model together.
 */
package fi.selbenix.maggio.reader.model

import fi.selbenix.maggio.reader.crosswords.CrosswordsPageModel

data class ContentData(val links: ArrayList<ContentDataLink>?, val crosswords: CrosswordsPageModel?)
