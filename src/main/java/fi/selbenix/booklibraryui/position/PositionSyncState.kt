/*
 * Keeps a read-only snapshot of position syncing: positions received from the server, positions
 * saved locally but not yet sent, and the user and device keys. Query methods take a content UUID
 * and return the newest position stored for this device, or positions from other devices that are
 * newer than this device's own. For upload, local positions are split into one entry per media
 * type and merged with entries already waiting. Once entries are sent, the fields that match them
 * are removed from the local positions. currentDeviceKey looks up the device key by userKey, and
 * the this-device queries return null without it.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.epub3.Epub3Locator
import java.util.Date
import java.util.UUID

/**
 * Every property is a val, so any change is made by copying; deviceKeys is read with userKey as
 * the key.
 */
data class PositionSyncState(
    val serverState: ServerState? = null,
    val userKey: String? = null,
    val deviceKeys: Map<String, String> = emptyMap(),
    val localPositions: Map<UUID, Position> = emptyMap(),
    val localPositionsWaitingForUpload: List<UploadablePosition> = emptyList(),
    val hasScheduledUpload: Boolean = false,
    val previousUpload: Long? = null,
) {
    /**
     * Returns null without a device key or server state, or when this device has no position for the
     * content. Entries match on the content UUID only, so an entry of any media type can supply
     * values.
     */
    fun latestPositionOnThisDevice(contentId: UUID): Position? {
        val deviceKey = currentDeviceKey ?: return null
        val serverState = serverState ?: return null
        val contentPositions = serverState.contentPositions ?: return null
        // Newest first, so the first value found for a media type is the latest one.
        val sortedPositions = contentPositions.positions.sortedByDescending { it.time }
        // Holds at most one value per media type, and a filled type is skipped, so older entries
        // only fill gaps; e.g. if the newest entry has only audio and an older one has EPUB, the
        // result takes audio from the first and EPUB from the second.
        val hashMap = LinkedHashMap<MediaType, Any>()
        for (position in sortedPositions) {
            if (position.deviceKey != deviceKey || position.serverContentId.id != contentId) continue
            for (mediaType in MediaType.entries) {
                if (hashMap[mediaType] != null) continue
                position.position.value(mediaType)?.let { hashMap[mediaType] = it }
            }
            // Stop once a position has been found for every media type
            if (hashMap.size == MediaType.entries.size) break
        }
        // Returns null rather than a Position with every field null.
        if (hashMap.isEmpty()) return null
        return Position(
            epub = hashMap[MediaType.EPUB] as? EpubPosition,
            audio = hashMap[MediaType.AUDIO] as? AudioPosition,
            epub3 = hashMap[MediaType.EPUB3] as? Epub3Position,
        )
    }

    /**
     * Never returns null: each media type is looked up on its own among other devices' newer
     * positions, and a type with none stays null in the result.
     */
    fun latestPositionOnOtherDevice(contentId: UUID): Position {
        val latestPositions = MediaType.entries.associateWith { type ->
            contentPositionsOnOtherDevices(contentId, type).firstNotNullOfOrNull { it.position.value(type) }
        }
        return Position(
            epub = latestPositions[MediaType.EPUB] as? EpubPosition,
            audio = latestPositions[MediaType.AUDIO] as? AudioPosition,
            epub3 = latestPositions[MediaType.EPUB3] as? Epub3Position,
        )
    }

    /**
     * Takes the newest other-device entry whose audio field is set; returns null when no other
     * device has a newer audio position.
     */
    fun latestAudioPositionOnOtherDevice(contentId: UUID): fi.selbenix.booklibraryui.audiobooks.Position? =
        contentPositionsOnOtherDevices(contentId, MediaType.AUDIO)
            .firstNotNullOfOrNull { it.position.audio }
            ?.position

    fun latestEpubPositionOnOtherDevice(contentId: UUID): PositionMarker? =
        contentPositionsOnOtherDevices(contentId, MediaType.EPUB)
            .firstNotNullOfOrNull { it.position.epub }
            ?.positionMarker

    fun latestEpub3PositionOnOtherDevice(contentId: UUID): Epub3Locator? =
        contentPositionsOnOtherDevices(contentId, MediaType.EPUB3)
            .firstNotNullOfOrNull { it.position.epub3 }
            ?.locator

    /**
     * Matches content UUID and media type together, while latestPositionOnThisDevice matches the
     * UUID only; returns null without a device key, server state or matching entry.
     */
    fun latestAudioPositionOnThisDevice(contentId: UUID): fi.selbenix.booklibraryui.audiobooks.Position? =
        (currentDeviceKey
            ?.let { deviceKey ->
                return@let serverState
                    ?.contentPositions
                    ?.positions
                    ?.filter {
                        it.deviceKey == deviceKey && it.serverContentId == ServerContentId(contentId, MediaType.AUDIO)
                    }
                    ?.sortedByDescending { it.time }
                    ?.mapNotNull { it.position.audio?.position }
                    ?.firstOrNull()
            })

    /**
     * Same lookup as the audio variant, here reading EPUB entries' position markers.
     */
    fun latestEpubPositionOnThisDevice(contentId: UUID): PositionMarker? =
        (currentDeviceKey
            ?.let { deviceKey ->
                return@let serverState?.contentPositions
                    ?.let { contentPositions ->
                        return@let contentPositions.positions
                            .filter { it.deviceKey == deviceKey && it.serverContentId == ServerContentId(contentId, MediaType.EPUB) }
                            .sortedByDescending { it.time }
                            .mapNotNull { it.position.epub?.positionMarker }
                            .firstOrNull()
                    }
            })

    /**
     * Same lookup again, reading EPUB3 entries' locators.
     */
    fun latestEpub3PositionOnThisDevice(contentId: UUID): Epub3Locator? =
        (currentDeviceKey
            ?.let { deviceKey ->
                return@let serverState?.contentPositions
                    ?.let { contentPositions ->
                        return@let contentPositions.positions
                            .filter { it.deviceKey == deviceKey && it.serverContentId == ServerContentId(contentId, MediaType.EPUB3) }
                            .sortedByDescending { it.time }
                            .mapNotNull { it.position.epub3?.locator }
                            .firstOrNull()
                    }
            })

    /**
     * Null when userKey is null or has no entry in deviceKeys.
     */
    val currentDeviceKey: String? get() = userKey?.let { key: String -> deviceKeys[key] }

    private fun contentPositionsOnOtherDevices(contentId: UUID, type: MediaType): List<ContentPosition> {
        val serverState: ServerState? = serverState
        if (serverState == null) {
            return emptyList()
        }

        val currentDeviceKey: String? = currentDeviceKey

        // Takes the last matching entry in list order, not the newest by time; its time becomes
        // the cut-off below.
        val positionOnThisDevice: ContentPosition? =
            serverState.contentPositions.positions.lastOrNull {
                it.serverContentId == ServerContentId(contentId, type) &&
                    it.deviceKey == currentDeviceKey
            }

        // Only positions on other devices that are newer than this device's position
        return serverState.contentPositions.positions.filter {
            // Strictly newer: if this device is at time 100, another device's entry at 100 is
            // dropped and one at 150 is kept; with no entry here the cut-off is the epoch, so
            // other-device entries all pass.
            it.serverContentId == ServerContentId(contentId, type) &&
                it.deviceKey != currentDeviceKey &&
                it.time > (positionOnThisDevice?.time ?: Date(0))
        }.sortedByDescending { it.time }
    }

    /**
     * Splits each local Position into one single-media entry per non-null field, in audio, EPUB,
     * EPUB3 order, each tagged with the user key and device key; empty when either key is missing.
     */
    private val uploadableLocalPositions: List<UploadablePosition>
        get() {
            val result: List<UploadablePosition> = userKey
                ?.let { key: String ->
                    val currentDeviceKey: String? = currentDeviceKey
                    if (currentDeviceKey == null) return@let emptyList()
                    localPositions.flatMap { (contentId, position) ->
                        return@flatMap mutableListOf<UploadablePosition>().apply {
                            if (position.audio != null) {
                                add(
                                    UploadablePosition(
                                        deviceKey = currentDeviceKey,
                                        contentId = ServerContentId(
                                            contentId,
                                            MediaType.AUDIO
                                        ),
                                        position = Position(epub = null, audio = position.audio, epub3 = null),
                                        userKey = key
                                    )
                                )
                            }
                            if (position.epub != null) {
                                add(
                                    UploadablePosition(
                                        deviceKey = currentDeviceKey,
                                        contentId = ServerContentId(
                                            contentId,
                                            MediaType.EPUB
                                        ),
                                        position = Position(epub = position.epub, audio = null, epub3 = null),
                                        userKey = key
                                    )
                                )
                            }
                            if (position.epub3 != null) {
                                add(
                                    UploadablePosition(
                                        deviceKey = currentDeviceKey,
                                        contentId = ServerContentId(
                                            contentId,
                                            MediaType.EPUB3
                                        ),
                                        position = Position(epub = null, audio = null, epub3 = position.epub3),
                                        userKey = key
                                    )
                                )
                            }
                        }
                    }
                } ?: emptyList()
            return result
        }

    /**
     * Fresh local entries come before waiting ones, and Set.add returns false for a
     * ServerContentId already seen, so only the first entry per content and media type is kept: a
     * new local EPUB position for a book replaces one still waiting for that book, while a waiting
     * audio entry stays if there is no local audio.
     */
    val allPositionsForUpload: List<UploadablePosition> get() {
        val removingUploaded: List<UploadablePosition> = localPositionsWaitingForUpload
        val union: List<UploadablePosition> = uploadableLocalPositions + removingUploaded
        val handledContentIds: MutableSet<ServerContentId> = mutableSetOf()
        return union.filter { position: UploadablePosition ->
            handledContentIds.add(position.contentId)
        }
    }

    val localPositionsWithUploadedRemoved: Map<UUID, Position>
        get() {
            // Groups waiting entries by content UUID and compares each group with the local
            // position for that UUID; a group with no local position gives nothing.
            val result: Map<UUID, Position> = localPositionsWaitingForUpload.groupBy { it.contentId.id }.mapNotNull { (contentId, uploadablePositions) ->
                val local: Position = localPositions[contentId] ?: return@mapNotNull null
                var audio: AudioPosition? = local.audio
                var epub: EpubPosition? = local.epub
                var epub3: Epub3Position? = local.epub3
                for (uploadablePosition in uploadablePositions) {
                    // Compares against the local fields, not the vars, so any waiting entry equal
                    // to the local value clears that field; e.g. local audio A and EPUB E, with A
                    // waiting, leaves only E.
                    if (local.audio != null && uploadablePosition.position.audio != null && local.audio == uploadablePosition.position.audio) {
                        audio = null
                    }
                    if (local.epub != null && uploadablePosition.position.epub != null && local.epub == uploadablePosition.position.epub) {
                        epub = null
                    }
                    if (local.epub3 != null && uploadablePosition.position.epub3 != null && local.epub3 == uploadablePosition.position.epub3) {
                        epub3 = null
                    }
                }
                // A content whose fields were all uploaded is dropped rather than kept as an empty
                // Position.
                if (audio == null && epub == null && epub3 == null) return@mapNotNull null
                val updatedPosition = Position(epub = epub, audio = audio, epub3 = epub3)
                return@mapNotNull contentId to updatedPosition
            }.toMap()
            return result
        }
}
