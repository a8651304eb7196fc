package fi.selbenix.editions.reader.reflow

/**
 * One resolved page drawing operation.
 */
public sealed class ReflowDrawOp {
    /** The rectangle the operation draws into. */
    public abstract val dest: ReflowRect

    /** A solid-colour rectangle. */
    public data class Fill(override val dest: ReflowRect, val ink: Int) : ReflowDrawOp()

    /**
     * A glyph drawn into [dest]; packing keeps only the x, y and width of [dest], never its
     * height.
     */
    public data class Glyph(
        val key: ReflowGlyphKey,
        override val dest: ReflowRect,
        val ink: Int,
    ) : ReflowDrawOp()

    /** An image file drawn into [dest]. */
    public data class Image(val file: String, override val dest: ReflowRect) : ReflowDrawOp()
}
