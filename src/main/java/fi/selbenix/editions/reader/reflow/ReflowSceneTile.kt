package fi.selbenix.editions.reader.reflow

class ReflowSceneTile(
    val rectPx: ReflowRect,
    val word: Word?,
    /** Tile bounds in points; [rectPx] holds them in pixels. */
    val rectPt: ReflowRect,
    /** Whether the tile has any ink to draw. */
    val hasInk: Boolean,
) {
    var failedClaims: Int = 0

    sealed interface BakeState {
        data object Pending : BakeState
        data object Baking : BakeState
        data class Baked(val slot: ReflowAtlasSlot) : BakeState
    }

    /**
     * Identifies a word by block id and index, and compares by value as a data class.
     */
    data class Word(val blockId: String, val index: Int)

    /**
     * Every tile starts Pending; only Baked holds an atlas slot.
     */
    var bakeState: BakeState = BakeState.Pending
}
