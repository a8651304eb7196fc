/*
 * Builds the media-style playback notification for the audiobook and live audio services, with a
 * cover bitmap as its large icon. notification() returns an Observable: on a cache hit for the
 * same data it emits one notification, otherwise it first emits one with the blank cover, then
 * decodes the cover file on the background executor and emits a rebuilt notification on the main
 * executor before completing. cachedBitmapHolder is a single-entry cache that is read on the
 * calling thread and written on the background scheduler. buildNotification picks the tap target
 * from the concrete service type and lays out rewind, play/pause and forward actions.
 */
package fi.selbenix.booklibraryui.sharedaudio

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import fi.selbenix.booklibraryui.NotificationUtils
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerActivity
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerService
import fi.selbenix.booklibraryui.audiobooks.CoverImageStore
import fi.selbenix.booklibraryui.audiobooks.imageFileFromNotificationData
import fi.selbenix.booklibraryui.liveaudio.LiveAudioPlayerActivity
import fi.selbenix.booklibraryui.liveaudio.LiveAudioPlayerService
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.BehaviorSubject
import java.util.concurrent.Executor

class PlayingNotificationBuilder(
    mainThreadExecutor: Executor,
    backgroundThreadExecutor: Executor,
    private val coverImageStore: CoverImageStore,
) {
    /**
     * Holds a decoded cover together with its file path and the notification data it was made for;
     * notification() matches on the data, the decoding step on the path.
     */
    data class CachedBitmapHolder(
        val bitmap: Bitmap?,
        val path: String,
        val playingNotificationData: PlayingNotificationData,
    )

    private val mainThreadScheduler = Schedulers.from(mainThreadExecutor)
    private val backgroundScheduler = Schedulers.from(backgroundThreadExecutor)
    /**
     * Decoded from resources on first use and reused afterwards.
     */
    private var blankCover: Bitmap? = null

    /**
     * Single-entry cache, replaced each time a cover at a different path is decoded.
     */
    private var cachedBitmapHolder: CachedBitmapHolder? = null

    fun notification(
        context: MediaBrowserServiceCompat,
        data: PlayingNotificationData,
        mediaSession: MediaSessionCompat,
        playing: Boolean,
    ): Observable<Notification> {
        val cachedBitmapHolder = cachedBitmapHolder
        // Data class equality compares every field, so any change in title, author, URLs, id or
        // isLive misses the cache. A cached null bitmap from a failed decode is reused as is.
        if (cachedBitmapHolder?.playingNotificationData == data) {
            return Single.just(buildNotification(context, data, mediaSession, playing, cachedBitmapHolder.bitmap)!!).toObservable()
        }

        // A BehaviorSubject hands the blank-cover notification to a subscriber at once and replays
        // the latest value to later subscribers, so the caller has something to show before the
        // cover loads.
        val infinitelyRepeatingSubject = BehaviorSubject.createDefault(
            buildNotification(context, data, mediaSession, playing, this.blankCover(context))!!
        )
        // The cover file is decoded off the main thread, and the result is switched back to the
        // main executor before notifications are built.
        val observable = imageFileFromNotificationData(coverImageStore, data)
            .observeOn(backgroundScheduler)
            .map { file ->
                val cachedBitmapHolder = this.cachedBitmapHolder
                val path = file.file.absolutePath
                // The same path can be shared by different data, for example a new title with the
                // same cover. In that case the earlier bitmap is reused and not decoded again.
                if (cachedBitmapHolder != null && cachedBitmapHolder.path == path) {
                    return@map Optional(cachedBitmapHolder.bitmap)
                }
                // decodeFile yields null for an unreadable image; the Optional then carries null
                // and the notification has no large icon.
                val bitmap = BitmapFactory.decodeFile(path)
                // The current data is stored so that the next call with equal data takes the
                // cached path above.
                this.cachedBitmapHolder = CachedBitmapHolder(bitmap, path, data)
                Optional(bitmap)
            }
            .observeOn(mainThreadScheduler)
        // Subscribing here starts loading immediately, even before anyone subscribes to the
        // returned observable. The cover notification follows the blank one, and the subject then
        // completes.
        val disposable: Disposable = observable.subscribeBy {
            infinitelyRepeatingSubject.onNext(buildNotification(context, data, mediaSession, playing, it.value)!!)
            infinitelyRepeatingSubject.onComplete()
        }
        // Disposing the returned stream also stops the pending cover load.
        return infinitelyRepeatingSubject.doOnDispose {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    /**
     * A content-free notification on the player channel.
     */
    fun dummyNotificationForServiceStop(context: Context): Notification {
        return NotificationCompat.Builder(context, NotificationUtils.INSTANCE.audiobookPlayerNotificationChannelId(context)).build()
    }

    private fun blankCover(context: Context): Bitmap {
        this.blankCover?.let { return it }

        return BitmapFactory.decodeResource(context.resources, R.drawable.audiobooks_blank_cover).also {
            this.blankCover = it
        }
    }

    private fun buildNotification(
        context: MediaBrowserServiceCompat,
        data: PlayingNotificationData,
        mediaSession: MediaSessionCompat,
        playing: Boolean,
        cover: Bitmap?,
    ): Notification? {
        val builder = NotificationCompat.Builder(context, NotificationUtils.INSTANCE.audiobookPlayerNotificationChannelId(context))
        builder.apply {
            val title = data.title
            val author = data.author
            (if (title != null && author != null) {
                setContentTitle(title)
                setContentText(author)
                Unit
            } else null) ?: run {
                setContentTitle(data.fallbackTitle)
                setContentText(data.fallbackAuthor)
            }

            setLargeIcon(cover)

            // The group is set only when the resource string is non-blank.
            val groupKey = context.getString(R.string.audiobooks_notification_group_key)
            if (groupKey.isNotBlank()) {
                setGroup(groupKey)
            }

            // Audiobook taps open the player with the book id as "guid". Live audio opens its own
            // activity. Any other service type logs an error, and the method returns null.
            val intent = if (context is AudiobookPlayerService) {
                Intent(context, AudiobookPlayerActivity::class.java).apply {
                    putExtra("guid", data.id)
                }
            } else if (context is LiveAudioPlayerService) {
                Intent(context, LiveAudioPlayerActivity::class.java)
            } else {
                Log.error("Unknown context: $context")
                return null
            }
            // Brings an existing player activity to the front rather than stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // The millisecond timestamp as request code makes each PendingIntent distinct, so an
            // earlier one is not reused with stale extras.
            setContentIntent(PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_IMMUTABLE))
            // Dismissing the notification sends a media-button ACTION_STOP.
            setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))

            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

            setSmallIcon(R.drawable.ic_audiobook_notification)

            // Actions appear in compact and expanded display modes; setShowActionsInCompactView chooses which of them fit in limited space.
            if (!data.isLive) {
                addAction(R.drawable.audiobooks_notification_rewind, context.getString(R.string.audiobooksRewind), pendingIntentForAction(context, NotificationAction.REWIND))
            }
            // The order of addAction calls fixes the indices used by the compact view: rewind 0,
            // play/pause 1, forward 2. For live audio, play/pause is the only action, at 0.
            if (playing) {
                addAction(R.drawable.audiobooks_notification_pause, context.getString(R.string.audiobooksPause), pendingIntentForAction(context, NotificationAction.PAUSE))
            } else {
                addAction(R.drawable.audiobooks_notification_play, context.getString(R.string.audiobooksPlay), pendingIntentForAction(context, NotificationAction.PLAY))
            }
            if (!data.isLive) {
                addAction(R.drawable.audiobooks_notification_forward, context.getString(R.string.audiobooksForward), pendingIntentForAction(context, NotificationAction.FORWARD))
            }

            // Show rewind, play/pause and forward icons; only play/pause for live audio.
            val actionsToShowInCompact = if (data.isLive) intArrayOf(0) else intArrayOf(0, 1, 2)
            // Links the notification to the media session and gives its cancel button the same
            // ACTION_STOP as swipe-dismiss.
            setStyle(MediaStyle()
                .setShowActionsInCompactView(*actionsToShowInCompact)
                .setMediaSession(mediaSession.sessionToken)
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)))

            // Only a playing notification is ongoing, so a paused one can be swiped away, which
            // fires the delete intent.
            setOngoing(playing)
        }

        return builder.build()
    }

    private fun pendingIntentForAction(context: MediaBrowserServiceCompat, action: NotificationAction): PendingIntent {
        // The intent targets the calling service's own class, with the enum constant's name as the
        // action.
        val intent = Intent(context, context::class.java)
        intent.action = action.toString()

        return PendingIntent.getService(context, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_IMMUTABLE)
    }
}
