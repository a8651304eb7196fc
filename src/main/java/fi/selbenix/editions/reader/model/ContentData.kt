/*
 * Pairs a page's optional links with an optional crossword page model.
 */
package fi.selbenix.editions.reader.model

import fi.selbenix.editions.reader.crosswords.CrosswordsPageModel

data class ContentData(val links: ArrayList<ContentDataLink>?, val crosswords: CrosswordsPageModel?)
