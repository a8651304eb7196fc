package fi.selbenix.booklibraryui.metadata

import fi.selbenix.common.Guid
import fi.selbenix.common.Log

/**
 * Merges related metadata into single records.
 * @param  map The merge target object can be looked up from this map via ids.
 */
fun mergeMetadataToList(
    metadatas: Collection<Metadata>,
    map: Map<Guid, Metadata> = metadatas.associateBy { it.guid }
): List<Metadata> {
    val merged = mutableListOf<Metadata>()
    val used = mutableMapOf<Guid, Metadata>()

    fun addUsed(vararg items: Metadata?) {
        items.filterNotNull().forEach { metadata ->
            used[metadata.guid] = metadata
        }
    }

    // Each input is either passed through, merged with its other formats, or skipped.
    for (metadata in metadatas) {
        // Do not use again once used (ie. duplicated input lists)
        if (used[metadata.guid] != null) { continue }

        // Non-book items and books without other formats pass through unchanged.
        if (metadata !is BookMetadata || !metadata.hasOtherFormats) {
            merged.add(metadata)
            continue
        }

        if (!metadata.hasOtherFormats) {
            Log.warn { "Unhandled metadata: $metadata" }
            continue
        }

        val otherFormats = metadata.otherFormats
        if (otherFormats == null) {
            merged.add(metadata)
            continue
        }

        // The top level object may itself be one of the formats (metadata.hasX); the other pieces are looked up via otherFormats.
        val audioVersion = if (metadata.hasAudio) metadata else otherFormats.audiobookId?.let { map[it] }
        // Marking the parts used makes the loop skip their own entries later, so each merged book
        // appears once.
        addUsed(audioVersion)
        val textVersions = sequenceOf(
            if (metadata.hasEpub) metadata else otherFormats.epubId?.let { map[it] },
            if (metadata.hasEpub3) metadata else otherFormats.epub3Id?.let { map[it] },
            if (metadata.hasEdition) metadata else otherFormats.epaperId?.let { map[it] },
        ).filterNotNull().onEach { addUsed(it) }.sortedBy {
            // indexOf gives -1 for a type missing from textPriority, so such a type sorts first.
            Metadata.textPriority.indexOf(it.textType)
        }.firstOrNull()

        // Without both an audio and a text version, the book is added as it is.
        if (audioVersion != null && textVersions != null) {
            merged.add(CombinedBookMetadata(audiobookMetadata = audioVersion as BookMetadata, textMetadata = textVersions as BookMetadata))
        } else {
            merged.add(metadata)
        }
    }

    return merged
}

/** mergeMetadataToList in the extension form its callers use. */
@JvmName("mergeMetadataToListOf")
fun Collection<Metadata>.mergeMetadataToList(
    map: Map<Guid, Metadata> = associateBy { it.guid }
): List<Metadata> = mergeMetadataToList(this, map)
