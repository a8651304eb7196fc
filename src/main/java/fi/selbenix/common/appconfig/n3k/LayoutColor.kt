/*
 * Links a list of name strings to one set of color variants.
 */
package fi.selbenix.common.appconfig.n3k

data class LayoutColor(
    val name: List<String>,
    val variants: ColorVariants
)
