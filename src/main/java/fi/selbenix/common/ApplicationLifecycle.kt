package fi.selbenix.common

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Tells when the whole app (all its activities) goes to the background and comes back, from the
 * process lifecycle: to [callbacks] and as [eventFlow]. A lifecycle made with callbacks listens at
 * once; one without listens after [startListeningForApplicationLifecycleCallbacks], or at once when
 * `startListening` is true. Listening must be started and stopped on the main thread.
 */
class ApplicationLifecycle @JvmOverloads constructor(
    private val callbacks: Callbacks? = null,
    startListening: Boolean = callbacks != null,
) {
    interface Callbacks {
        fun onAppToForeground()
        fun onAppToBackground()
    }

    sealed class Event {
        object AppToForeground : Event()
        object AppToBackground : Event()
    }

    private val events = MutableSharedFlow<Event>(extraBufferCapacity = 16)

    /** The app's foreground and background changes while listening. */
    val eventFlow: Flow<Event> = events

    /** True while no activity of the app is started. */
    val appInBackground: Boolean
        get() = !ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    private var listening = false

    private val observer = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            callbacks?.onAppToForeground()
            events.tryEmit(Event.AppToForeground)
        }

        override fun onStop(owner: LifecycleOwner) {
            callbacks?.onAppToBackground()
            events.tryEmit(Event.AppToBackground)
        }
    }

    init {
        if (startListening) {
            startListeningForApplicationLifecycleCallbacks()
        }
    }

    fun startListeningForApplicationLifecycleCallbacks() {
        if (!listening) {
            listening = true
            ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        }
    }

    fun stopListeningForApplicationLifecycleCallbacks() {
        if (listening) {
            listening = false
            ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
        }
    }
}
