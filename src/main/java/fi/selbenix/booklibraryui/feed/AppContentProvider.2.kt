package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.common.Guid
import fi.selbenix.rxjava.Single

fun AppContentProvider.singleItemMetadata(
    guid: Guid,
    preference: SourcePreference = SourcePreference.LOCAL
): Single<Metadata> {
    // If merging yields an empty list, first() throws and the Single fails with
    // NoSuchElementException.
    return itemMetadata(listOf(guid), preference)
        .map { mergeMetadataToList(it) }
        .map { it.first() }
}
