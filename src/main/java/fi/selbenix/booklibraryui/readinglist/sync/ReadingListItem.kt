/*
 * One content item on the reading list with the time it was added, serialized under JSON names
 * that differ from the property names.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.annotations.SerializedName

import fi.selbenix.common.Guid

import java.util.Date

data class ReadingListItem(
    @SerializedName("contentGuid") val guid: Guid,
    @SerializedName("addedAt") val addDate: Date,
) {
    internal companion object {
        /**
         * Stamps the item with the current time.
         */
        internal fun new(guid: Guid)
            = ReadingListItem(guid, Date())
    }
}
