package fi.selbenix.common.appconfig.n3k

/**
 * A plain list of layout nodes; it adds no item of its own.
 */
data class ContainerContentNode(
    val content: List<LayoutNode>,
)
