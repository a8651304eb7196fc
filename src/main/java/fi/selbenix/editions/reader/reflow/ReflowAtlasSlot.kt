package fi.selbenix.editions.reader.reflow

/** A slot on one atlas page. */
data class ReflowAtlasSlot(val page: Int, val origin: ReflowPoint)
