package fi.selbenix.common.appconfig.n3k

/**
 * A group of alternative contents.
 *
 * @property id the id for the alternative group
 * @property alternatives a list of alternatives
 */
public data class AlternativesNode(
    val id: String,
    val alternatives: List<Alternative>
) {
    /**
     * An alternative
     *
     * @property id an unique id for the variation
     * @property content node contents
     */
    public data class Alternative(
        val id: String,
        val content: StylingContentNode
    )
}
