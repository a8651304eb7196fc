/*
 * Maps one row of an issues cursor to an Edition, reading each field by the fixed position given
 * in IssueColumn and, when the extension table is present, in IssueExtColumn.
 */
package fi.selbenix.editions.internal.provider

import android.database.Cursor
import fi.selbenix.common.IntSize
import fi.selbenix.editions.Edition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

internal data class EditionDatabaseReader(
    val dateFormat: SimpleDateFormat,
    val issuesExtTableExists: Boolean,
) {
    fun readEdition(cursor: Cursor): Edition? {
        val uuid = UUID.fromString(cursor.getString(IssueColumn.UUID.index))
        val publishedAt = dateFormat.parse(
            cursor.getString(IssueColumn.PUBLISHED_AT.index),
        ) ?: return null

        val issueName = cursor.getString(IssueColumn.NAME.index)
        val issueDescription = cursor.getString(IssueColumn.ISSUE_DESCRIPTION.index)
        val productName = cursor.getString(IssueColumn.PRODUCT_NAME.index)
        val organizationTag = cursor.getString(IssueColumn.ORGANIZATION_TAG.index)
        val productTag = cursor.getString(IssueColumn.PRODUCT_TAG.index)
        // A positive integer counts as free; any other value is compared as text, so "true" in any
        // letter case is free and "0" is not.
        val isAvailableFree = when {
            cursor.getInt(IssueColumn.IS_AVAILABLE_FREE.index) > 0 -> {
                true
            }

            else -> {
                cursor.getString(IssueColumn.IS_AVAILABLE_FREE.index).lowercase(Locale.ROOT) == "true"
            }
        }

        val masterCoverJson = cursor.getString(IssueColumn.MASTER_COVER_JSON.index)
        // extension columns come after all issue columns in the row
        val featuredUntilIdx = if (issuesExtTableExists) {
            // For example, with 12 issue columns and a FEATURED_UNTIL index of 1, the value is
            // read from column 13.
            IssueColumn.entries.size + IssueExtColumn.FEATURED_UNTIL.index
        } else {
            null
        }
        // With no extension table, or SQL NULL in the column, featuredUntil stays null and nothing
        // is parsed.
        val featuredUntil = when {
            featuredUntilIdx == null -> null
            cursor.isNull(featuredUntilIdx) -> null
            else -> cursor.getString(featuredUntilIdx)
        }?.let {
            dateFormat.parse(it)
        }
        val metadataVersion = cursor.getInt(IssueColumn.METADATA_VERSION.index)
        val packageVersion = cursor.getInt(IssueColumn.PACKAGE_VERSION.index)

        // The cover JSON must hold width, height and url, because JSONObject throws on a missing
        // key or malformed text.
        val coverJson = JSONObject(masterCoverJson)
        val width = coverJson.getInt("width")
        val height = coverJson.getInt("height")
        val path = coverJson.getString("url")

        return Edition(
            uuid,
            IntSize(width, height),
            issueName,
            issueDescription,
            publishedAt,
            featuredUntil,
            isAvailableFree,
            when (productTag) {
                // A product whose tag equals its organization tag keeps the bare tag; otherwise
                // the key is qualified, so organization "abc" and product "xyz" give "abc/xyz".
                organizationTag -> productTag
                else -> "$organizationTag/$productTag"
            },
            productName,
            path,
            metadataVersion,
            packageVersion,
        )
    }
}
