package fi.selbenix.booklibraryui.playlists

import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import fi.selbenix.common.Log

/**
 * Holds no state, so one instance can serve every listener event and log call.
 */
class `PlaylistStoreLambda57`() : ListenerSet.Event<Any?>, Log.LogMessage {
  // Only checks that the listener is a non-null AnalyticsListener.
  override operator fun invoke(t: Any?): Unit = (t as AnalyticsListener).javaClass.let { Unit }

  override fun message(): String = PlaylistStore.`logMessage`()
}
