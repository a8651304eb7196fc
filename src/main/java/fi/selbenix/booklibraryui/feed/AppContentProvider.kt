/*
 * Passes metadata lookups to the metadata provider and, when the music feature is on, keeps a
 * music composition loaded by updateMusicComposition so album metadata and album tracks can be
 * read without waiting. The handled Single succeeds at construction when the feature is off,
 * otherwise after that load succeeds or fails. Album data stays null until a load succeeds.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

public class AppContentProvider(
    private val metadataProvider: MetadataProvider,
    private val compositionProvider: CompositionProvider,
    private val isMusicCompositionEnabled: Boolean,
) {

    private var musicComposition: CompositionModel? = null
    public val unavailableGuids: Observable<Collection<Guid>> = metadataProvider.unavailableGuids
    /**
     * Succeeds at once when disabled, because updateMusicComposition then loads nothing and
     * anything waiting on musicCompositionHandled would otherwise never be notified.
     */
    private val musicCompositionHandledSubject: SingleSubject<Unit> = SingleSubject.create<Unit>().apply {
        if (!isMusicCompositionEnabled) {
            onSuccess(Unit)
        }
    }

    public val musicCompositionHandled: Single<Unit> = musicCompositionHandledSubject

    /**
     * Null both before the composition loads and after a failed load.
     */
    public fun albumMetadata(guid: Guid): Metadata? =
        musicComposition?.book(guid)

    public fun albumTrack(guid: Guid): AlbumTrack? =
        musicComposition?.albumTracks?.get(guid)

    public fun itemMetadata(guids: List<Guid>, sourcePreference: SourcePreference = SourcePreference.LOCAL): Single<List<Metadata>> =
        metadataProvider.metadata(guids, sourcePreference)

    public fun updateMusicComposition() {
        if (isMusicCompositionEnabled) {
            compositionProvider.composition(
                "_music",
                SourcePreference.LOCAL,
            ).subscribeBy(
                // A failed load is handled too: playlist operations wait on musicCompositionHandled.
                onError = { musicCompositionHandledSubject.onSuccess(Unit) },
                onSuccess = {
                    musicComposition = it
                    musicCompositionHandledSubject.onSuccess(Unit)
                },
            )
        }
    }
}

fun AppContentProvider.singleItemMetadata(
    guid: Guid,
    preference: SourcePreference = SourcePreference.LOCAL
): Single<Metadata> {
    // Fetches one Guid through the list call, merges the results and keeps the first merged entry.
    return itemMetadata(listOf(guid), preference)
        .map { mergeMetadataToList(it) }
        .map { it.first() }
}
