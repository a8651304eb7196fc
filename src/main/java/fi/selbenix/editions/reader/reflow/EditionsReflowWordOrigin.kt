package fi.selbenix.editions.reader.reflow

/**
 * Where an original word sits: its page and the word's rect on that page.
 */
data class EditionsReflowWordOrigin(val page: String, val rect: ReflowRect)
