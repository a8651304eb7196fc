/*
 * Describes one image element of an app-config layout as Gson-deserialized data: position, size,
 * styling, source and tap targets are unevaluated expression trees, while mode, crop and sizing
 * are fixed enums. Mode also converts itself into the scaled-image URL provider's mode.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.ui.ScaledImageUrlProvider

data class ImageNode(
    val backgroundColor: ExpressionTreeNode?,
    val cornerRadius: ExpressionTreeNode?,
    val fallbackImage: ExpressionTreeNode?,
    val height: ExpressionTreeNode?,
    val id: String?,
    val includeIf: ExpressionTreeNode?,
    val maxY: ExpressionTreeNode?,
    val metadata: ExpressionTreeNode?,
    val midY: ExpressionTreeNode?,
    val mode: Mode,
    val imageCrop: Crop,
    val padding: ElementPadding?,
    val positionSwitch: List<ConditionalPositionNode>?,
    val sizeParameters: SizeParameters,
    val source: ExpressionTreeNode,
    override val tapTarget: ExpressionTreeNode?,
    override val tapTargets: List<ExpressionTreeNode>?,
    val width: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?,
) : TappableNode {
    /**
     * Pairs a condition expression with alternative coordinates; each coordinate may be null.
     */
    data class ConditionalPositionNode(
        val condition: ExpressionTreeNode,
        val midY: ExpressionTreeNode?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    )

    /**
     * Gson selects constants by the lowercase SerializedName strings, not by the Kotlin constant
     * names.
     */
    enum class Crop {
        @SerializedName("none")
        NONE,

        @SerializedName("circle")
        CIRCLE,
    }

    enum class Mode {
        @SerializedName("fit")
        FIT,

        @SerializedName("fill")
        FILL;

        /**
         * FILL maps to CROP rather than to a same-named constant. Because the when is exhaustive,
         * a new Mode constant will not compile until it is mapped here.
         */
        val scaledImageMode: ScaledImageUrlProvider.ScaledImageMode
            get() = when (this) {
                FIT -> { ScaledImageUrlProvider.ScaledImageMode.FIT }
                FILL -> { ScaledImageUrlProvider.ScaledImageMode.CROP }
            }
    }

    enum class SizeParameters {
        @SerializedName("screen")
        SCREEN,

        @SerializedName("layout")
        LAYOUT,

        @SerializedName("none")
        NONE,
    }
}
