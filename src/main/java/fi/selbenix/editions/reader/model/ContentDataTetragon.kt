package fi.selbenix.editions.reader.model

import kotlin.math.ceil
import kotlin.math.floor
import unnamed.oe8
import unnamed.pq9

data class ContentDataTetragon(
    val upperLeft: oe8,
    val upperRight: oe8,
    val bottomRight: oe8,
    val bottomLeft: oe8
) {

    // Pixel-aligned bounding rectangle of the four corners; each corner packs x in the
    // high 32 bits and y in the low 32 bits.
    val selectionRect: pq9
        get() {
            // Taking the min and max over all four corners still covers a skewed tetragon. The
            // rect is recomputed on each access.
            val all = listOf(upperLeft, upperRight, bottomRight, bottomLeft)
            // Rounding mins down and maxes up keeps every fractional corner inside the rect: x
            // values 10.4 and 20.6 give 10 and 21.
            val minX = floor(all.minOf { Float.fromBits((it.a shr 32).toInt()) })
            val minY = floor(all.minOf { Float.fromBits((it.a and 0xffffffffL).toInt()) })
            val maxX = ceil(all.maxOf { Float.fromBits((it.a shr 32).toInt()) })
            val maxY = ceil(all.maxOf { Float.fromBits((it.a and 0xffffffffL).toInt()) })
            return pq9(minX, minY, maxX, maxY)
        }
}
