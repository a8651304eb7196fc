/*
 * Picks, for each issue, the variant whose name ranks highest in a prioritized list of supported
 * variants. A JSON stream parser calls shouldParseVariant to filter names and onVariant with each
 * parsed variant. matchedVariantIndex keeps the best rank across calls until reset sets it back to
 * -1.
 */
package fi.selbenix.editions.internal.util

import android.content.Context
import fi.selbenix.editions.internal.io.IssuesJsonStreamParser
import fi.selbenix.editions.internal.model.RemoteIssue
import fi.selbenix.maggio.reader.model.VariantConfigurator

internal class IssueResourceSelector private constructor(private val preferredVariants: Array<String>) : IssuesJsonStreamParser.VariantSelector {
    /**
     * -1 means no match yet; otherwise it is the preferredVariants index of the stored variant,
     * where lower is better.
     */
    private var matchedVariantIndex: Int = -1

    companion object {
        @JvmStatic
        fun from(context: Context): IssueResourceSelector {
            return IssueResourceSelector(VariantConfigurator.buildPrioritizedSupportedVariantsList(context))
        }
    }

    override fun shouldParseVariant(variantName: String): Boolean {
        return preferredVariants.contains(variantName)
    }

    override fun onVariant(issue: RemoteIssue, variant: RemoteIssue.Variant) {
        if (matchedVariantIndex == 0) {
            return // Variant with highest priority found.
        }
        // Example: with list [a, b, c] and index 2 held, variant "b" matches at 1 and replaces it.
        // A later "c" stops at index 2 > 1.
        preferredVariants.forEachIndexed { index, name ->
            if (-1 < matchedVariantIndex && index > matchedVariantIndex) {
                return // We have a higher priority result set.
            }
            if (name.equals(variant.name, ignoreCase = true)) {
                matchedVariantIndex = index
                issue.variant = RemoteIssue.Variant(variant)
                return
            }
        }
    }

    override fun reset() {
        matchedVariantIndex = -1
    }
}
