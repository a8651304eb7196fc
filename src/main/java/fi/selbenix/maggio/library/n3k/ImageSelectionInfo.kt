/*
 * Pairs an image chosen for an image node with a flag saying whether it came from the fallback
 * expression.
 */
package fi.selbenix.maggio.library.n3k

data class ImageSelectionInfo(public val imageContent: DisplayItem.Image.ImageContent, public val isFallback: Boolean = false)
