/*
 * Describes one video element of the layout specification as plain data: a required source
 * expression plus optional size, position, padding, background, looping and a fit or fill mode,
 * where positionSwitch entries pair a condition with alternative coordinates.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.annotations.SerializedName

/**
 * A video from source, with fallback images shown until it plays.
 */
data class VideoNode(
    val backgroundColor: ExpressionTreeNode?,
    val fallbackImages: List<DataNode>?,
    val height: ExpressionTreeNode?,
    val id: String?,
    val includeIf: ExpressionTreeNode?,
    val loop: ExpressionTreeNode?,
    val midY: ExpressionTreeNode?,
    val mode: VideoMode?,
    val padding: ElementPadding?,
    val positionSwitch: List<ConditionalPositionNode>?,
    val source: ExpressionTreeNode,
    val width: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?,
) {
    data class ConditionalPositionNode(
        val condition: ExpressionTreeNode,
        val midY: ExpressionTreeNode?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    )

    enum class VideoMode {
        /**
         * Gson reads the lowercase names in the data into these constants.
         */
        @SerializedName("fit")
        FIT,
        @SerializedName("fill")
        FILL,
    }
}
