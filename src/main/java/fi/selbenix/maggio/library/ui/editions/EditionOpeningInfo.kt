package fi.selbenix.maggio.library.ui.editions

import android.os.Bundle
import android.os.Parcelable
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionProvider
import fi.selbenix.editions.editionAsync
import fi.selbenix.editions.nextAsync
import fi.selbenix.maggio.library.util.UniversalLinkParserResult
import java.util.UUID
import kotlinx.parcelize.Parcelize

/**
 * Names an edition to open, by id or by title within a product, and the page number (from 1) to
 * open it at.
 */
sealed class EditionOpeningInfo : Parcelable {
    abstract val page: Int

    @Parcelize
    data class Id(val id: String, override val page: Int) : EditionOpeningInfo()

    @Parcelize
    data class Title(val title: String, val productTag: String, override val page: Int) : EditionOpeningInfo()

    /**
     * The edition named, or null when the catalog has none such.
     */
    suspend fun resolve(editionProvider: EditionProvider): Edition? = when (this) {
        is Id -> runCatching { UUID.fromString(id) }.getOrNull()?.let { editionProvider.editionAsync(it) }
        is Title -> runCatching { editionProvider.editions(productTag, title, 1).nextAsync().editions.firstOrNull() }.getOrNull()
    }

    companion object {
        const val KEY_ISSUE_GUID = "issue-guid"
        const val KEY_ISSUE_TITLE = "issue-title"
        const val KEY_ISSUE_PRODUCT_TAG = "issue-product-tag"
        const val KEY_ISSUE_PAGE = "issue-page"

        /**
         * From a push payload: issue-guid, or issue-title with issue-product-tag, and issue-page
         * (page 1 when missing). Null when neither names an edition or the page is no number.
         */
        fun fromBundle(bundle: Bundle): EditionOpeningInfo? {
            val page = bundle.getString(KEY_ISSUE_PAGE)?.let { it.toIntOrNull() ?: return null } ?: 1
            bundle.getString(KEY_ISSUE_GUID)?.let { return Id(it, page) }
            val title = bundle.getString(KEY_ISSUE_TITLE) ?: return null
            val productTag = bundle.getString(KEY_ISSUE_PRODUCT_TAG) ?: return null
            return Title(title, productTag, page)
        }

        fun fromUniversalLinkResult(result: UniversalLinkParserResult.Edition): EditionOpeningInfo = when (result) {
            is UniversalLinkParserResult.Edition.Id -> Id(result.id, result.page)
            is UniversalLinkParserResult.Edition.Title -> Title(result.title, result.productTag, result.page)
        }
    }
}
