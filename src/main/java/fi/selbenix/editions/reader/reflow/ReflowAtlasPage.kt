/*
 * Packs rectangles onto one square atlas page in rows, filling each left to right; reset clears
 * rows and tiles but keeps lastDrawn.
 */
package fi.selbenix.editions.reader.reflow

/** A shelf-packed atlas page that records when it was last drawn. */
class ReflowAtlasPage {
    var lastDrawn: Int = 0
    private var shelfX: Int = 0
    private var shelfY: Int = 0
    private var shelfHeight: Int = 0
    val tiles: ArrayList<Int> = arrayListOf()

    /**
     * Each slot takes one extra pixel each way, so claim(100, 50) on an empty page returns (0, 0)
     * and leaves shelfX 101 and shelfHeight 51; it returns null when the page is full.
     */
    fun claim(width: Int, height: Int): ReflowPoint? {
        val w = width + 1
        val h = height + 1
        if (w > SIDE || h > SIDE) return null
        if (shelfX + w > SIDE) {
            shelfY += shelfHeight
            shelfX = 0
            shelfHeight = 0
        }
        if (shelfY + h > SIDE) return null
        val origin = ReflowPoint(shelfX.toDouble(), shelfY.toDouble())
        shelfX += w
        shelfHeight = maxOf(shelfHeight, h)
        return origin
    }

    fun reset() {
        shelfX = 0
        shelfY = 0
        shelfHeight = 0
        tiles.clear()
    }

    companion object {
        const val SIDE = 1024
    }
}
