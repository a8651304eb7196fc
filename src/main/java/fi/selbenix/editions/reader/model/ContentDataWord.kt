package fi.selbenix.editions.reader.model

import unnamed.mi5

/**
 * One word can hold several tetragons, and each gives its own selectionRect.
 */
data class ContentDataWord(val range: mi5, val tetragons: List<ContentDataTetragon>)
