/*
 * Merges callbacks from the audiobook player and the live audio player into one latest-value
 * stream of StateContainer, each holding the player, a shared State and the player's own raw
 * state. Audiobook updates arrive through onPlaybackStateChanged and live audio updates through
 * onLiveAudioStateChanged. Both handlers drop repeats, and both drop non-playing updates while the
 * other kind of player is Playing. closeMiniplayers pushes a None container. Open requests go out
 * on a separate stream that keeps no history.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.liveaudio.LiveAudioPlayer
import fi.selbenix.booklibraryui.sharedaudio.BaseAudioPlayer
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject
import fi.selbenix.rxjava.subjects.PublishSubject

/**
 * Collects state changes from the audiobook player ([PlayerEventListener]) and
 * the live audio player into one state stream, and publishes requests to open
 * an audio player.
 */
class AudioPlayerGateway : PlayerEventListener {
    /**
     * Requests emitted on openAudioPlayer. Audiobook carries the guid of the book to open.
     */
    sealed interface OpenAudioPlayer {
        data class Audiobook(val guid: Guid) : OpenAudioPlayer
        data object LiveAudio : OpenAudioPlayer
    }

    sealed interface StateContainer {
        sealed interface State {
            data object None : State
            data object Stopped : State
            data object Paused : State
            data object Playing : State
            data object Buffering : State
            data object Unknown : State

            companion object {
                /**
                 * Live audio has no None case, so a None State only comes from an audiobook update
                 * or from closeMiniplayers.
                 */
                fun from(state: LiveAudioPlayer.State) =
                    when (state) {
                        is LiveAudioPlayer.State.Buffering -> Buffering
                        is LiveAudioPlayer.State.Paused -> Paused
                        is LiveAudioPlayer.State.Playing -> Playing
                        is LiveAudioPlayer.State.Stopped -> Stopped
                        is LiveAudioPlayer.State.Unknown -> Unknown
                    }

                fun from(state: PlayerEventListener.State) =
                    when (state) {
                        is PlayerEventListener.State.Buffering -> Buffering
                        is PlayerEventListener.State.Paused -> Paused
                        is PlayerEventListener.State.Playing -> Playing
                        is PlayerEventListener.State.Stopped -> Stopped
                        is PlayerEventListener.State.Unknown -> Unknown
                        is PlayerEventListener.State.None -> None
                    }
            }
        }

        /**
         * Emitted only by closeMiniplayers, with a DummyAudioPlayer and Unit as originalState.
         */
        class None(
            override val player: BaseAudioPlayer,
            override val state: State,
            override val originalState: Any,
        ) : StateContainer

        class Audiobook(
            override val player: AudiobookPlayer,
            override val state: State,
            override val originalState: PlayerEventListener.State,
        ) : StateContainer {
            /**
             * Read from the player on each access, so it gives the player's current guid rather
             * than the guid it had when the container was emitted.
             */
            val guid: Guid
                get() = player.guid
        }

        class LiveAudio(
            override val player: LiveAudioPlayer,
            override val state: State,
            override val originalState: LiveAudioPlayer.State,
        ) : StateContainer

        val player: BaseAudioPlayer
        val state: State
        val originalState: Any
    }

    /**
     * Replays the latest container to each new subscriber, so a late subscriber still sees the
     * current player state.
     */
    private val stateSubject = BehaviorSubject.create<StateContainer>()
    /**
     * Keeps no history, so a request emitted while nothing is subscribed is lost.
     */
    private val openAudioPlayerPublisher =
        PublishSubject.create<OpenAudioPlayer>()

    val state = CurrentValueObservable(stateSubject)
    val openAudioPlayer: Observable<OpenAudioPlayer> = openAudioPlayerPublisher

    internal fun closeMiniplayers() {
        stateSubject.onNext(
            StateContainer.None(
                player = DummyAudioPlayer(),
                state = StateContainer.State.None,
                originalState = Unit,
            ),
        )
    }

    fun onLiveAudioStateChanged(
        player: LiveAudioPlayer,
        state: LiveAudioPlayer.State,
    ) {
        Log.debug { "$state" }
        // Emits only on a change. For example, if the current container is LiveAudio Playing with
        // the same metadata and Playing arrives again, the result is false and nothing is emitted.
        // A metadata change or any audiobook or None container gives true.
        val shouldEmitNewState =
            when (val value = this@AudioPlayerGateway.state.value) {
                is StateContainer.Audiobook -> true
                is StateContainer.LiveAudio ->
                    value.originalState.metadata?.audioMetadata != player.metadata ||
                        value.state != StateContainer.State.from(state)
                else -> true
            }

        // While an audiobook is playing, live audio state changes other than
        // playing must not replace it in the UI.
        val shouldSuppressStreamUpdatingWhenPaused =
            when (val value = this@AudioPlayerGateway.state.value) {
                is StateContainer.Audiobook ->
                    value.state is StateContainer.State.Playing &&
                        state !is LiveAudioPlayer.State.Playing
                else -> false
            }

        // For example, if an audiobook is Playing and live audio reports Paused, the update is
        // suppressed and the audiobook stays shown. A live audio Playing report is emitted and
        // replaces the audiobook.
        if (shouldEmitNewState && !shouldSuppressStreamUpdatingWhenPaused) {
            stateSubject.onNext(
                StateContainer.LiveAudio(
                    player = player,
                    state = StateContainer.State.from(state),
                    originalState = state,
                ),
            )
        }
    }

    override fun onPlaybackStateChanged(
        player: AudiobookPlayer,
        state: PlayerEventListener.State,
    ) {
        // Compares the whole raw state by equality, not just the mapped State. Two states of the
        // same kind that differ in their data still count as a change. A different guid also
        // counts as a change.
        val shouldEmitNewState =
            when (val value = this@AudioPlayerGateway.state.value) {
                is StateContainer.LiveAudio -> true
                is StateContainer.Audiobook ->
                    value.guid != player.guid ||
                        value.originalState != state
                else -> true
            }

        // While live audio is playing, audiobook state changes other than
        // playing must not replace it in the UI.
        val shouldSuppressLiveAudioUpdatingWhenPaused =
            when (val value = this@AudioPlayerGateway.state.value) {
                is StateContainer.LiveAudio ->
                    value.state is StateContainer.State.Playing &&
                        state !is PlayerEventListener.State.Playing
                else -> false
            }
        // This mirrors the live audio handler. A live audio Playing container is replaced only by
        // an audiobook Playing update.
        if (shouldEmitNewState && !shouldSuppressLiveAudioUpdatingWhenPaused) {
            stateSubject.onNext(
                StateContainer.Audiobook(
                    player = player,
                    state = StateContainer.State.from(state),
                    originalState = state,
                ),
            )
        }
    }

    /**
     * This only publishes the request. The state stream is changed only by player callbacks and
     * closeMiniplayers.
     */
    internal fun openAudiobookPlayer(guid: Guid) {
        openAudioPlayerPublisher.onNext(OpenAudioPlayer.Audiobook(guid))
    }

    internal fun openLiveAudioPlayer() {
        openAudioPlayerPublisher.onNext(OpenAudioPlayer.LiveAudio)
    }
}
