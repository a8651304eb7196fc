package fi.selbenix.editions.reader.reflow

/**
 * One page's frame in the root layout, with its label and its width in screen pixels.
 */
public data class EditionsReflowMorphPageContext(
  val pageLabel: String,
  val pageFrameInRoot: ReflowRect,
  val pageWidthScreenPx: Double,
)
