package fi.selbenix.editions.reader.reflow

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The packed records of a compiled page: fixed-stride native-order records.
 *
 * Glyph records — 24 bytes each:
 *  - off 0  F32 destX
 *  - off 4  F32 destY
 *  - off 8  F32 width
 *  - off 12 I32 item    — common store: item + COMMON_ITEM_BASE; other stores: item
 *  - off 16 I16 handle  — 0 = common; otherwise the store's handle from the map
 *  - off 18 U16 reserved (0)
 *  - off 20 ARGB ink
 *
 * Fill records — 24 bytes each: F32 x, y, width, height (off 0..12), ARGB ink (16), 4 reserved.
 */
public class ReflowOpRecords private constructor(
    /** Direct buffer; first [glyphCount] records valid. */
    public val glyphRecords: ByteBuffer,
    public val glyphCount: Int,
    /** Direct buffer; first [rectCount] records valid. */
    public val rectRecords: ByteBuffer,
    public val rectCount: Int,
    /** Glyph ops whose store has no valid handle. */
    public val unresolvedGlyphs: Int,
    /** Packed glyph ops whose store ends in "/reflow". */
    public val reflowStoreGlyphs: Int,
) {
    /** The glyph records' occupied span. */
    public val glyphRecordsBytes: Int get() = glyphCount * GLYPH_RECORD_BYTES

    public val rectRecordsBytes: Int get() = rectCount * RECT_RECORD_BYTES

    public companion object {
        /** Offset added to the item numbers of the common store. */
        public const val COMMON_ITEM_BASE: Int = 1 shl 20
        public const val GLYPH_RECORD_BYTES: Int = 24
        public const val RECT_RECORD_BYTES: Int = 24

        private const val COMMON_STORE = "common"

        /** Packs a compiled op list. [reflowStoreIds] maps a store name to its handle. */
        public fun pack(
            ops: List<ReflowDrawOp>,
            reflowStoreIds: Map<String, Int>,
        ): ReflowOpRecords {
            // Glyphs and fills each keep their relative order; Image ops are never packed.
            val glyphs = ArrayList<ReflowDrawOp.Glyph>()
            for (op in ops) {
                if (op is ReflowDrawOp.Glyph) glyphs.add(op)
            }
            val fills = ArrayList<ReflowDrawOp.Fill>()
            for (op in ops) {
                if (op is ReflowDrawOp.Fill) fills.add(op)
            }
            // Sized for every glyph, so skipped glyphs leave unused tail bytes; readers must use
            // glyphCount, not the buffer capacity.
            val glyphBuf = ByteBuffer.allocateDirect(glyphs.size * GLYPH_RECORD_BYTES).order(ByteOrder.nativeOrder())
            val rectBuf = ByteBuffer.allocateDirect(fills.size * RECT_RECORD_BYTES).order(ByteOrder.nativeOrder())

            var glyphCount = 0
            var unresolved = 0
            var reflowGlyphs = 0
            for (glyph in glyphs) {
                val item: Int
                val handle: Int
                // Common glyphs need no map entry, and a skipped overflowing common item is not
                // counted as unresolved.
                if (glyph.key.store == COMMON_STORE) {
                    // Skip items that would overflow once offset by the base.
                    if (glyph.key.item > Int.MAX_VALUE - COMMON_ITEM_BASE) continue
                    // Example: item 5 packs as 5 + 1048576 = 1048581.
                    item = glyph.key.item + COMMON_ITEM_BASE
                    handle = 0
                } else {
                    val enumeration = reflowStoreIds[glyph.key.store]
                    // Handles outside 0..0xFFFF do not fit the 16-bit field, so those glyphs are
                    // counted and dropped.
                    if (enumeration == null || enumeration < 0 || enumeration >= 0x10000) {
                        unresolved++
                        continue
                    }
                    item = glyph.key.item
                    handle = enumeration
                    // Counted only for glyphs that are actually packed.
                    if (glyph.key.store.endsWith("/reflow")) reflowGlyphs++
                }
                // Put order must match the documented offsets: 4+4+4+4+2+2+4 = 24 bytes.
                glyphBuf
                    .putFloat(glyph.dest.x.toFloat())
                    .putFloat(glyph.dest.y.toFloat())
                    .putFloat(glyph.dest.width.toFloat())
                    .putInt(item)
                    .putShort(handle.toShort())
                    .putShort(0)
                    .putInt(glyph.ink)
                glyphCount++
            }
            // Fills are never skipped, so rectCount always equals the number of fill ops.
            for (fill in fills) {
                rectBuf
                    .putFloat(fill.dest.x.toFloat())
                    .putFloat(fill.dest.y.toFloat())
                    .putFloat(fill.dest.width.toFloat())
                    .putFloat(fill.dest.height.toFloat())
                    .putInt(fill.ink)
                    .putInt(0)
            }
            return ReflowOpRecords(glyphBuf, glyphCount, rectBuf, fills.size, unresolved, reflowGlyphs)
        }
    }
}
