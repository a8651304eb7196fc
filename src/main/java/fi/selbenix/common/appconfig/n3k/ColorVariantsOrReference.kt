package fi.selbenix.common.appconfig.n3k

/**
 * A color given as light and dark variants, or as a reference to a named color.
 */
sealed class ColorVariantsOrReference {
    data class Value(val variants: ColorVariants) : ColorVariantsOrReference()

    data class Ref(val ref: List<String>) : ColorVariantsOrReference()
}
