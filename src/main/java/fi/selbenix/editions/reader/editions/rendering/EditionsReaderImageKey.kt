package fi.selbenix.editions.reader.editions.rendering

import java.util.UUID
import fi.selbenix.common.IntSize

/**
 * Key for a rendered page image: the page [id] and the pixel [size] it was rendered at, so an image
 * rendered for one size is never matched for another.
 */
internal data class EditionsReaderImageKey(val id: UUID, val size: IntSize)
