/*
 * Feeds reading-position events into the position-sync store and answers queries from the store's
 * current state. The constructor subscribes to the epub, audio and epub3 streams of the bridge and
 * turns each update into the matching update command, dropping updates whose guid has no UUID. The
 * other methods either send a single command (start, refresh, upload, clear) or read
 * store.currentValue. start sends the command that begins local loading and user registration.
 * onDestroy disposes the subscriptions and then the bridge.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.common.reducerstore.ReducerStore
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.UUID

class PositionSyncService(
    private val eventBridge: PositionEventBridge,
    private val store: ReducerStore<PositionSyncState, PositionSyncCommand>,
    val updateUrl: (url: String) -> Unit
) {
    /**
     * Holds the three bridge subscriptions made in init so that onDestroy can end them together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Emits only the new side of each store value.
     */
    val stateObservable: Observable<PositionSyncState> = store.valueObservable.map { it.new }

    init {
        eventBridge.epubObservable.subscribeBy(onNext = { update ->
            val contentGuid: UUID = update.guid.uuid ?: return@subscribeBy
            val newPosition = EpubPosition.fromPositionMarker(update.position)
            store.send(UpdateWithEpubPosition(contentGuid, epubPosition = newPosition))
        }).disposeIn(disposables)
        eventBridge.audioObservable.subscribeBy(onNext = { update ->
            val contentGuid: UUID = update.guid.uuid ?: return@subscribeBy
            val newPosition = AudioPosition.fromPosition(update.position)
            store.send(UpdateWithAudioPosition(contentGuid, audioPosition = newPosition))
        }).disposeIn(disposables)
        // Unlike the other two streams, the locator conversion can give null. Such updates are
        // skipped, as are updates without a UUID.
        eventBridge.epub3Observable.subscribeBy(onNext = { update ->
            val contentGuid: UUID? = update.guid.uuid
            val newPosition = Epub3Position.fromLocator(update.locator)
            if (contentGuid != null && newPosition != null) {
                store.send(UpdateWithEpub3Position(contentGuid, epub3Position = newPosition))
            }
        }).disposeIn(disposables)
    }

    fun clearUserState() {
        store.send(ClearUserState)
    }

    fun latestAudioPositionOnOtherDevice(contentGuid: UUID): fi.selbenix.booklibraryui.audiobooks.Position? {
        return store.currentValue.latestAudioPositionOnOtherDevice(contentGuid)
    }

    fun latestAudioPositionOnThisDevice(contentGuid: UUID): fi.selbenix.booklibraryui.audiobooks.Position? {
        return store.currentValue.latestAudioPositionOnThisDevice(contentGuid)
    }

    /**
     * The local position is taken whenever one exists, and another device's position is used only
     * otherwise. No timestamps are compared here.
     */
    fun latestPositionOnAnyDevice(contentId: UUID): Position? {
        return latestPositionOnThisDevice(contentId)
            ?: latestPositionOnOtherDevice(contentId)
    }

    fun latestPositionOnOtherDevice(contentGuid: UUID): Position? {
        return store.currentValue.latestPositionOnOtherDevice(contentGuid)
    }

    fun latestPositionOnThisDevice(contentGuid: UUID): Position? {
        return store.currentValue.latestPositionOnThisDevice(contentGuid)
    }

    /**
     * The subscriptions are disposed before the bridge itself is destroyed.
     */
    fun onDestroy() {
        disposables.dispose()
        eventBridge.onDestroy()
    }

    fun refresh() {
        store.send(ReadFromServer)
    }

    fun start() {
        store.send(LoadLocalStateAndRegisterUser)
    }

    /**
     * Asks for an upload right away, without the delay. The reducer still skips it if a user or
     * device key is missing, and it turns an empty upload into a server read.
     */
    fun uploadPositions() {
        store.send(UploadPositions)
    }
}
