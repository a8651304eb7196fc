package fi.selbenix.editions.reader.reflow

/** One box a block occupies: a page plus the box's rect there. */
public data class EditionsReflowMorphBox(
  val page: String,
  val of: String,
  val rect: ReflowRect,
)
