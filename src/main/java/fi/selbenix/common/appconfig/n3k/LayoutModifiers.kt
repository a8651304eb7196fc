package fi.selbenix.common.appconfig.n3k

import com.google.gson.annotations.SerializedName

/**
 * Adjustments that the section front layout makes after sizing its items.
 */
data class LayoutModifiers(
    val forceUniformHeight: List<UniformHeightGroup>,
    val forceUniformHeightInCarousel: Boolean,
    val removeAdjacentPlaceholderImages: AdjacentPlaceholderImageRemoval?,
    val reorderSmallGroupItems: SmallGroupItemReordering?,
) {
    /**
     * Rows whose first article has this list layout style (and, when required, a collection)
     * get one height.
     */
    data class UniformHeightGroup(
        val listLayoutStyle: String,
        val requireCollection: Boolean,
    )

    /**
     * Rows in which every item shows the placeholder image with one of these ids lose it.
     */
    data class AdjacentPlaceholderImageRemoval(
        val id: List<String>,
    )

    /**
     * The first rule whose condition holds decides how small groups are reordered.
     */
    data class SmallGroupItemReordering(
        val rules: List<ConditionalRule>,
    ) {
        data class ConditionalRule(
            val condition: ExpressionTreeNode,
            val rule: Rule,
        )

        enum class Rule {
            @SerializedName("flowTwoColumns")
            FLOW_TWO_COLUMNS,
        }
    }
}
