package fi.selbenix.editions.reader.reflow

/**
 * One block of a morph: its id, its kind and the boxes it occupies.
 */
public data class EditionsReflowMorphBlock(
  val id: String,
  val kind: String,
  /** The boxes this block spans. */
  val boxes: List<EditionsReflowMorphBox>,
)
