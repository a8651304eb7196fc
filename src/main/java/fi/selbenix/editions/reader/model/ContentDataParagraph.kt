package fi.selbenix.editions.reader.model

import unnamed.pq9

/**
 * The paragraph's rect is stored as given and never derived from its words' tetragons.
 */
data class ContentDataParagraph(val rect: pq9, val words: List<ContentDataWord>)
