/*
 * Immutable value pairing a name with a styling content tree.
 */
package fi.selbenix.common.appconfig.n3k

data class FragmentLayout(
    val name: String,
    val content: StylingContentNode
)
